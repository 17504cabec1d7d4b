/*
 * Wraps an HTTP reply and parses its body as JSON into a carpool order bean, but only when the
 * status equals STATUS_OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class RenewOrderResponse extends AbstractResponse {

	CarpoolOrderBean order;
	
	public RenewOrderResponse(HttpResponse httpResponse) {
		super(httpResponse);
		if (httpResponse.getStatus() == HttpResponse.STATUS_OK) {
			order = JsonUtil.fromJsonString(getResponseString(), CarpoolOrderBean.class);
		}
	}

	/**
	 * Stays null for any status other than OK, so check it before use.
	 */
	public CarpoolOrderBean getOrder() {
		return order;
	}

}
