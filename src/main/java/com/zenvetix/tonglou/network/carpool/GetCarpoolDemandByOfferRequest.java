/*
 * Builds a GET query for the demands matched to one offer, with optional paging values start and
 * count added after the required offerId.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolDemandByOfferRequest extends HttpGetRequest {

	private long offerId;
	/**
	 * Start and count are boxed Integers so that null can mean not set.
	 */
	private Integer start;
	private Integer count;
	
	public GetCarpoolDemandByOfferRequest(Context context, long offerId, Integer start, Integer count) {
		super(context);
		this.offerId = offerId;
		this.start = start;
		this.count = count;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getMatchedDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		nvps.add(new BasicNameValuePair("offerId", ""+offerId));
		// Each paging value is added only when non-null; for example offerId 5, start 20 and count
		// null sends offerId=5 and start=20 only.
		if (start != null) {
			nvps.add(new BasicNameValuePair("start", start.toString()));
		}
		
		if (count != null) {
			nvps.add(new BasicNameValuePair("count", count.toString()));
		}

	}

}
