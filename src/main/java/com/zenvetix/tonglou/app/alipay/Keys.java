/*
 * Declares an empty final class with no fields or methods.
 */
package com.zenvetix.tonglou.app.alipay;

public final class Keys {
}
