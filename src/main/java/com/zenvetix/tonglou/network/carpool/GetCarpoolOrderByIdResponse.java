/*
 * Wraps the single-order reply, parsing the body into one order bean when the status equals
 * STATUS_OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCarpoolOrderByIdResponse extends AbstractResponse {
	
	CarpoolOrderBean order;

	public GetCarpoolOrderByIdResponse(HttpResponse httpResponse) {
		super(httpResponse);
		if(httpResponse.getStatus()==HttpResponse.STATUS_OK){
			// The body is read through the inherited getResponseString; on any other status order
			// stays null.
			order = JsonUtil.fromJsonString(getResponseString(), CarpoolOrderBean.class);
		}
	}

	public CarpoolOrderBean getOrder() {
		return order;
	}
	
}
