/*
 * Parses a reply body as a JSON list of carpool offers, without checking the status before
 * parsing.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class NearbyOfferResponse extends AbstractResponse {
	private List<CarpoolOfferBean> offers;

	public NearbyOfferResponse(HttpResponse response) {
		super(response);

	      // An exception thrown while parsing is printed and swallowed, so getCarpoolOffers then
	      // returns null instead of the constructor failing.
	      try {
	    	  offers = JsonUtil.fromJsonStringToList(response.getResponseString(),
					CarpoolOfferBean.class);
	       	} catch (Exception e) {
				e.printStackTrace();
				
			}
	}

	public List<CarpoolOfferBean> getCarpoolOffers() {
		return offers;
	}
}
