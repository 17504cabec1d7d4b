/*
 * Builds the POST for "/device/updateClientVersion", which reports the client's version string.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateClientVersionRequest extends HttpPostRequest {

	String clientVersion;
	
	public UpdateClientVersionRequest(Context context, String clientVersion) {
		super(context);
		this.clientVersion = clientVersion;
	}

	@Override
	public String getSubUrl() {
		return "/device/updateClientVersion";
	}
	
	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The version is sent exactly as passed, with no format check, even when it is null.
		parames.add(new BasicNameValuePair("clientVersion", clientVersion));
	}
}
