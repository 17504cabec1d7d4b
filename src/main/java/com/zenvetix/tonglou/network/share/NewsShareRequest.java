/*
 * Describes a GET request to the news share path that adds no parameters of its own, so every
 * other detail comes from HttpGetRequest.
 */
package com.zenvetix.tonglou.network.share;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NewsShareRequest extends HttpGetRequest {

	public NewsShareRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/news/share";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
	}

}
