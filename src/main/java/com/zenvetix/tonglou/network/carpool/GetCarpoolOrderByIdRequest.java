/*
 * Builds a GET query that fetches one carpool order by the id given at construction.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolOrderByIdRequest extends HttpGetRequest {
	
	long orderId;
	public GetCarpoolOrderByIdRequest(Context context, long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getOrderById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenating with an empty string gives the decimal text, so an orderId of 7 is sent as
		// "7".
		nvps.add(new BasicNameValuePair("orderId", ""+orderId));
	}
}
