/*
 * Parses a reply body into an order bean carrying the payment details, only when the status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class QueryOrderPaymentAmountResponse extends AbstractResponse {
	private CarpoolOrderBean order;
	
	public QueryOrderPaymentAmountResponse(HttpResponse response) {
		super(response);
		
		// Any exception while parsing is printed and swallowed, leaving order null for getOrder
		// callers.
		try {
			if(response.isStatusOK()) {
				order = JsonUtil.fromJsonString(response.getResponseString(), CarpoolOrderBean.class);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public CarpoolOrderBean getOrder() {
		return order;
	}
	
}
