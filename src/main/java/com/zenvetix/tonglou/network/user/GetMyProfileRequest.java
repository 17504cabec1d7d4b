/*
 * Describes a GET to the profile path with no parameters added here, so nothing in this request
 * names which profile.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetMyProfileRequest extends HttpGetRequest {

	public GetMyProfileRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/profile/get";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {

	}

}
