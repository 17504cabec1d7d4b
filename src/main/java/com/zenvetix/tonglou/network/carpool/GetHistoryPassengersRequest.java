/*
 * Builds a GET query for the passengers linked to one driver, sending the driver id as its only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHistoryPassengersRequest extends HttpGetRequest {

	private long driverId;
	public GetHistoryPassengersRequest(Context context, long driverId) {
		super(context);
		this.driverId = driverId;
	}
	
	@Override
	public String getSubUrl() {
		return "/carpool/getPassengersByDriver";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenation turns the long into decimal text, so 40 is sent as "40".
		nvps.add(new BasicNameValuePair("driverId", ""+driverId));
		
	}
}
