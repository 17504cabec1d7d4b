/*
 * Builds a GET query that fetches one carpool offer by the id given at construction.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolOfferByIdRequest extends HttpGetRequest {
	
	/**
	 * offerId has package access rather than private, so other classes in this package can read or
	 * change it.
	 */
	long offerId;
	public GetCarpoolOfferByIdRequest(Context context, long offerId) {
		super(context);
		this.offerId = offerId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getCarpoolOfferById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenating with an empty string yields the decimal text, so 9 is sent as "9".
		nvps.add(new BasicNameValuePair("offerId", ""+offerId));
	}
}
