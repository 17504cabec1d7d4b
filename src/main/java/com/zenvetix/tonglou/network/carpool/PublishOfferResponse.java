/*
 * Reads the offer returned after publishing, parsing the body into an offer bean only on an OK
 * status.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class PublishOfferResponse extends AbstractResponse {
	
	CarpoolOfferBean offer; 

	public PublishOfferResponse(HttpResponse response) {
		super(response);
		// Any status other than STATUS_OK leaves offer null; the body comes from the inherited
		// getResponseString.
		if(response.getStatus() == HttpResponse.STATUS_OK)
			offer = JsonUtil.fromJsonString(this.getResponseString(), CarpoolOfferBean.class);
	}

	public CarpoolOfferBean getOffer() {
		return offer;
	}
	
	

}
