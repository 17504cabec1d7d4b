/*
 * Sets the login phone field of the profile by POSTing a one-entry map, serialised as
 * userProfileJson, to the shared edit path.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPhoneRequest extends HttpPostRequest {
	String phone;

	public ModifyPhoneRequest(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The key is loginPhone, not phone, unlike both the field name here and
		// ChangePhoneRequest's form field.
		map.put("loginPhone", phone);
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
