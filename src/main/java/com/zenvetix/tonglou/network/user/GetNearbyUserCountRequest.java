/*
 * Describes a GET to the nearby user counts path, sending one fixed parameter.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNearbyUserCountRequest extends HttpGetRequest {

	public GetNearbyUserCountRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/zone/getNearbyUserCounts";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// cnt is always 2000 here, and callers cannot change it; GetNearbyUsersRequest sends the
		// same value.
		params.add(new BasicNameValuePair("cnt", String
				.valueOf(2000)));

	}

}
