/*
 * Parses a reply body as a JSON list of carpool offers, only when the status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class QueryOffersByOwnerResponse extends AbstractResponse {
	
	List<CarpoolOfferBean> offers;
	
	public QueryOffersByOwnerResponse(HttpResponse response) {
		super(response);
		
		// On any other status, offers remains null, and getOffers returns null.
		if(response.getStatus() == HttpResponse.STATUS_OK)
			offers = JsonUtil.fromJsonStringToList(this.getResponseString(),CarpoolOfferBean.class);
	}

	public List<CarpoolOfferBean> getOffers() {
		return offers;
	}
	
	

}
