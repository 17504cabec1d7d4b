/*
 * Edits the business field of the profile through the shared edit path. The value is put in a
 * one-entry map, serialised by JsonUtil, and sent as userProfileJson.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyBusinessRequest extends HttpPostRequest {
	String business;

	public ModifyBusinessRequest(Context context, String business) {
		super(context);
		this.business = business;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The edit path is shared by the other Modify requests, so the map key alone decides which
		// field this request targets.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("business", business);
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
