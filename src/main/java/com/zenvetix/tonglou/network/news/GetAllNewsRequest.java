/*
 * Requests all news from /news/getNews as a GET; prepareParames adds nothing, so the query carries
 * no parameters.
 */
package com.zenvetix.tonglou.network.news;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetAllNewsRequest extends HttpGetRequest {

	public GetAllNewsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() { 
		return "/news/getNews";
	}


	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
	}

}
