/*
 * Describes a GET to the nearby users path that carries one fixed cnt parameter.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNearbyUsersRequest extends HttpGetRequest {

	public GetNearbyUsersRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/zone/getNearbyUsers";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The value is hard-coded, so every call sends cnt=2000 whatever the caller wants.
		params.add(new BasicNameValuePair("cnt", String
				.valueOf(2000)));

	}

}
