/*
 * Wraps the single-offer reply, parsing the body into one offer bean when the status equals
 * STATUS_OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCarpoolOfferByIdResponse extends AbstractResponse {
	
	CarpoolOfferBean offer;

	public GetCarpoolOfferByIdResponse(HttpResponse httpResponse) {
		super(httpResponse);
		if(httpResponse.getStatus()==HttpResponse.STATUS_OK){
			// The body is read through the inherited getResponseString rather than from
			// httpResponse directly; on any other status offer stays null.
			offer = JsonUtil.fromJsonString(getResponseString(), CarpoolOfferBean.class);
		}
	}

	public CarpoolOfferBean getOffer() {
		return offer;
	}
	
}
