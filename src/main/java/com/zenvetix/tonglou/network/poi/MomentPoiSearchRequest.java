/*
 * Builds a GET POI search for /poi/search that sends the keyword together with a fixed category
 * list and always starts at index zero.
 */
package com.zenvetix.tonglou.network.poi;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MomentPoiSearchRequest extends HttpGetRequest {
	/**
	 * Sent unchanged as the ctg parameter on every request.
	 */
	private final String POI_CTG = "01,02,03,04,05,06,07,08001,08002,08005,08006,08007,08010,08011,08012,08013,08014,08015,08016,08017,08018,08019,08020";

	String keyword;

	public MomentPoiSearchRequest(Context context, String keyword) {
		super(context);
		this.keyword = keyword;
	}

	@Override
	public String getSubUrl() {
		return "/poi/search";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("kw", keyword));
		params.add(new BasicNameValuePair("ctg", POI_CTG));
		params.add(new BasicNameValuePair("idx", "0"));
		// An empty keyword asks for 40 results and any other keyword asks for 20; keyword must not
		// be null, because its length is read here.
		params.add(new BasicNameValuePair("cnt", keyword.length() == 0 ? "40" : "20"));
	}
}
