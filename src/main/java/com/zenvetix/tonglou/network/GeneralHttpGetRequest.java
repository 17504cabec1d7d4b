/*
 * GET to a caller-supplied absolute URL, which Action sends unchanged, without the common query
 * parameters other GET requests get.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GeneralHttpGetRequest extends HttpGetRequest {

	public GeneralHttpGetRequest(Context context, String url) {
		super(context);
		this.url = url;
	}

	/**
	 * Unused because getUrl returns the given URL instead of the base URL.
	 */
	@Override
	public String getSubUrl() {
		return null;
	}

	String url;

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {}

}
