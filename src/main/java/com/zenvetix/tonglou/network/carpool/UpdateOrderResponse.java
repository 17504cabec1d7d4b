/*
 * Turns a reply into a carpool order bean, parsing the JSON body only when the status equals
 * STATUS_OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class UpdateOrderResponse extends AbstractResponse {

	CarpoolOrderBean order;
	
	public UpdateOrderResponse(HttpResponse httpResponse) {
		super(httpResponse);
		if (httpResponse.getStatus() == HttpResponse.STATUS_OK) {
			order = JsonUtil.fromJsonString(getResponseString(), CarpoolOrderBean.class);
		}
	}

	/**
	 * Null for any non-OK status, so check it before reading fields.
	 */
	public CarpoolOrderBean getOrder() {
		return order;
	}

}
