/*
 * Builds the POST that asks "/identity/sendSmsVerifyCode" for a verification code, sending the
 * phone number plus the device's "imei" value.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendSmsVerifyCodeRequest extends HttpPostRequest {

	String phone;

	public SendSmsVerifyCodeRequest(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	public String getSubUrl() {
		return "/identity/sendSmsVerifyCode";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("phone", phone));
		// The device map is read when parameters are prepared; if it has no "imei" key, map.get
		// yields null and that null is sent.
		Map<String, String> map = DeviceInfo.getInstance().getDeviceInfo(
				getContext());
		parames.add(new BasicNameValuePair("imei", map.get("imei")));
	}

	/**
	 * Returns false, which marks this request as not needing a token.
	 */
	@Override
	protected boolean needToken() {
		return false;
	}
}
