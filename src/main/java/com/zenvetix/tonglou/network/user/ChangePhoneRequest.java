/*
 * Sends a POST to the identity change-phone path, with the number sent unchanged as the phone form
 * field.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePhoneRequest extends HttpPostRequest {

	String phone;

	public ChangePhoneRequest(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	public String getSubUrl() {
		return "/identity/changePhone";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// Unlike ModifyPhoneRequest, the number goes out as a plain form field, not inside a
		// profile JSON object.
		params.add(new BasicNameValuePair("phone", phone));
	}

}
