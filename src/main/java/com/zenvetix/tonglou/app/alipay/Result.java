package com.zenvetix.tonglou.app.alipay;

/**
 * The result an Alipay payment hands to its listener; AlipayManager passes none, only the success flag.
 */
public class Result {
}
