/*
 * Builds a GET request listing the orders placed on one offer, with the offer id as its only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryOrdersRequest extends HttpGetRequest {

	long offerId;

	public QueryOrdersRequest(Context context, long offerId) {
		super(context);

		this.offerId = offerId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/queryOrders";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The primitive offerId is always sent; concatenation gives its decimal text, e.g.
		// offerId=8.
		params.add(new BasicNameValuePair("offerId", "" + offerId));
	}

}
