/*
 * Builds a GET request for the offers matched to one demand, with the demand id as its only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryOffersByDemandRequest extends HttpGetRequest {

	private long demandId;

	public QueryOffersByDemandRequest(Context context, long demandId) {
		super(context);

		this.demandId = demandId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getMatchedOffersByDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// demandId is a primitive long, so it is always sent, 0 included.
		params.add(new BasicNameValuePair("demandId", String.valueOf(this.demandId)));
	}
}
