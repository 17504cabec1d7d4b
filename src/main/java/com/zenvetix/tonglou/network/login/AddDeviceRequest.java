/*
 * Builds the POST that registers the device at "/device/add", sending the DeviceInfo map
 * serialized as JSON.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddDeviceRequest extends HttpPostRequest {

	public AddDeviceRequest(Context context) {
		super(context);
	}

	/**
	 * Returns false, which tells the base class not to require a token for this call.
	 */
	@Override
	protected boolean needToken() {
		return false;
	}
	@Override
	public String getSubUrl() {
		return "/device/add";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The device map is fetched from the shared DeviceInfo instance when parameters are
		// prepared, not at construction, and is sent whole as the "deviceJson" value.
		parames.add(new BasicNameValuePair("deviceJson", JsonUtil.toJsonString(DeviceInfo.getInstance().getDeviceInfo(getContext()))));
	}
}
