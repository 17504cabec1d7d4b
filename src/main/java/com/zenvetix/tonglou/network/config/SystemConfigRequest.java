/*
 * Builds a GET request for "/system/config" that has no parameters; SystemConfigResponse parses
 * the answer.
 */
package com.zenvetix.tonglou.network.config;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SystemConfigRequest extends HttpGetRequest {

	public SystemConfigRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/system/config";
	}

	/**
	 * Adds nothing, so the request carries no parameters of its own.
	 */
	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
	}

}
