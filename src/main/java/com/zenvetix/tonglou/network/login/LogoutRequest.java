/*
 * Builds the POST for "/identity/signOut".
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutRequest extends HttpPostRequest {

	public LogoutRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/identity/signOut";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The only parameter is a fixed "client" value of "android"; the request holds no state of
		// its own.
		parames.add(new BasicNameValuePair("client", "android"));
	}
}
