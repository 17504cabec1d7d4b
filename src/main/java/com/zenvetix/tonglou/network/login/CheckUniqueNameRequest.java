/*
 * Builds the GET for "/identity/isUniqueNickname", which sends the candidate nickname.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckUniqueNameRequest extends HttpGetRequest {

	private String nickname;

	public CheckUniqueNameRequest(Context context, String nickname) {
		super(context);
		this.nickname = nickname;
	}

	@Override
	public String getSubUrl() {
		return "/identity/isUniqueNickname";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The nickname is added as given, with no trimming or empty check here, so the server
		// checks the raw value.
		parames.add(new BasicNameValuePair("nickname", nickname));
	}
}
