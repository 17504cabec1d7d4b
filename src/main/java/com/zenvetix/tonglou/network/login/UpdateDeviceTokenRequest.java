/*
 * Builds the POST for "/device/updateDeviceToken", which hands the server a new device token.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateDeviceTokenRequest extends HttpPostRequest {

	String deviceToken;

	public UpdateDeviceTokenRequest(Context context, String deviceToken) {
		super(context);
		this.deviceToken = deviceToken;
	}

	@Override
	public String getSubUrl() {
		return "/device/updateDeviceToken";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The token is sent as given in the single "deviceToken" parameter, and a null token is
		// not filtered out here.
		parames.add(new BasicNameValuePair("deviceToken", deviceToken));
	}
}
