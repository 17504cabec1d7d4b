/*
 * Builds the POST for "/identity/signIn" from a phone number, a verification code and a device id;
 * SignInResponse parses the answer.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInRequest extends HttpPostRequest {
	
	String phone;
	String verifyCode;
	/**
	 * The caller passes this id in; it is not read from DeviceInfo here.
	 */
	String deviceId;
	
	public SignInRequest(Context context, String phone, String verifyCode, String deviceId) {
		super(context);
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.deviceId = deviceId;
	}

	@Override
	public String getSubUrl() {
		return "/identity/signIn";
	}

	/**
	 * Returns false, which marks signing in as not needing a token.
	 */
	@Override
	protected boolean needToken(){
		return false;
	}
	
	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// All three values are added unconditionally and in this order, even when null.
		parames.add(new BasicNameValuePair("phone", phone));
		parames.add(new BasicNameValuePair("verifyCode", verifyCode));
		parames.add(new BasicNameValuePair("deviceId", deviceId));
	}
}
