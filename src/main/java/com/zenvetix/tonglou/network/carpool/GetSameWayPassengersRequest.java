/*
 * Builds a GET request for the passengers travelling the same way as a driver, with the driver id
 * as its single parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSameWayPassengersRequest extends HttpGetRequest {

	private long driverId;

	public GetSameWayPassengersRequest(Context context, long driverId) {
		super(context);

		this.driverId = driverId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getSameWayPassengers";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// driverId is a primitive, so it is always sent, 0 included; concatenation with an empty
		// string yields plain decimal digits such as 42.
		params.add(new BasicNameValuePair("driverId", driverId + ""));
	}

}
