/*
 * Builds a POST call that asks the server to hide a carpool offer, sending only the offer id given
 * at construction; getSubUrl names the endpoint and prepareParames fills the form fields.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCarpoolOfferRequest extends HttpPostRequest {

	private long offerId;
	
	public DeleteCarpoolOfferRequest(Context context, long offerId) {
		super(context);
		this.offerId = offerId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/hideOfferById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// The long id is sent as its decimal text, so an offerId of 42 goes out as "42".
		nvps.add(new BasicNameValuePair("offerId", String.valueOf(offerId)));
	}
}
