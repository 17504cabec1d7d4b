/*
 * Builds a POST call to the configuration-editing endpoint, packing the whole key-value map into
 * one JSON-encoded form field named config.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditConfigRequest extends HttpPostRequest {

	private Map<String, String> config;
	public EditConfigRequest(Context context, Map<String, String> config) {
		super(context);
		this.config = config;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/editConfig";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// With a null map no field is added, so the call goes out with an empty parameter list.
		if (config!=null) {
			nvps.add(new BasicNameValuePair("config", JsonUtil.toJsonString(config)));
		}
	}

}
