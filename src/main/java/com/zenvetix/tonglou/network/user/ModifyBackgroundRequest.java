/*
 * Changes one profile field, the background, by POSTing to the shared profile edit path. The value
 * goes into a one-entry map, which JsonUtil serialises, and the result is sent as the single
 * userProfileJson parameter.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyBackgroundRequest extends HttpPostRequest {
	String background;

	public ModifyBackgroundRequest(Context context, String background) {
		super(context);
		this.background = background;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// Only the background key is put, so this edit carries just this one field.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("background", background);
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
