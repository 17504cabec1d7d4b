/*
 * Builds the GET for "/identity/isUniquePhone", which sends one phone number.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckNewLoginPhoneIsUniquePhoneRequest extends HttpGetRequest {

	private String phone;

	public CheckNewLoginPhoneIsUniquePhoneRequest(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	public String getSubUrl() {
		return "/identity/isUniquePhone";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The server parameter name is "ptn", not "phone" as in the other login requests, so keep
		// it if the field is renamed.
		parames.add(new BasicNameValuePair("ptn", phone));
	}
}
