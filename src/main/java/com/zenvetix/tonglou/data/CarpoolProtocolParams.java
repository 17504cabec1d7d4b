package com.zenvetix.tonglou.data;

/**
 * The parameters handed to the carpool protocol page as JSON; the code sets none yet.
 */
public class CarpoolProtocolParams {
}
