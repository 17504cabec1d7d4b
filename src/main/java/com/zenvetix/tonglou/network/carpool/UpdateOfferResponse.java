/*
 * Turns a reply into a carpool offer bean, parsing the JSON body only when the status equals
 * STATUS_OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class UpdateOfferResponse extends AbstractResponse {

	CarpoolOfferBean offer;
	
	public UpdateOfferResponse(HttpResponse httpResponse) {
		super(httpResponse);
		if (httpResponse.getStatus() == HttpResponse.STATUS_OK) {
			offer = JsonUtil.fromJsonString(getResponseString(), CarpoolOfferBean.class);
		}
	}

	/**
	 * Null for any non-OK status, so check it before reading fields.
	 */
	public CarpoolOfferBean getOffer() {
		return offer;
	}

}
