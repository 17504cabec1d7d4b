/*
 * Describes a GET to the frequent-contact list path that adds no parameters here. The rest of the
 * request comes from HttpGetRequest.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetFrequentContactRequest extends HttpGetRequest {

	public GetFrequentContactRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/profile/getFrequentContact";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
	}

}
