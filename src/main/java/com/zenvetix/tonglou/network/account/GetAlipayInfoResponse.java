/*
 * Parses an Alipay info response body into an AlipayInfo, only for non-null responses with status
 * STATUS_OK.
 */
package com.zenvetix.tonglou.network.account;

import com.zenvetix.tonglou.bean.AlipayInfo;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetAlipayInfoResponse extends AbstractResponse {

	AlipayInfo info;

	public GetAlipayInfoResponse(HttpResponse response) {
		super(response);
		if (response != null && response.getStatus() == HttpResponse.STATUS_OK) {
			info = JsonUtil.fromJsonString(response.getResponseString(),
					AlipayInfo.class);
		}
	}

	public AlipayInfo getAlipayInfo() {
		// Null unless the constructor parsed an OK response.
		return info;
	}
}
