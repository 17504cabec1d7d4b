/*
 * Describes a GET to the blacklist path that adds no parameters here, so all other request
 * behaviour comes from HttpGetRequest.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetBlacklistRequest extends HttpGetRequest {

	public GetBlacklistRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/profile/getBlacklist";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
	}

}
