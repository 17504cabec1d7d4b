/*
 * Fetches a single news item by id from /news/getNewsById with one newsId query parameter.
 */
package com.zenvetix.tonglou.network.news;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNewsByIdRequest extends HttpGetRequest {

	long newsId;
	public GetNewsByIdRequest(Context context,long newsId) {
		super(context);
		this.newsId = newsId;
	}

	@Override
	public String getSubUrl() { 
		return "/news/getNewsById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// String.valueOf gives the decimal form of the id, so 1001 becomes "1001".
		params.add(new BasicNameValuePair("newsId", String.valueOf(newsId)));
	}

}
