/*
 * Builds the GET query for a keyword place search under /map/oneboxSearch. It always asks for the
 * first page of up to twenty results and narrows the search by city only when a city is given.
 */
package com.zenvetix.tonglou.network.map;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OneboxSearchRequest extends HttpGetRequest {
	
	private String city;
	private String keyword;

	public OneboxSearchRequest(Context context, String city, String keyword) {
		super(context);
		this.city = city;
		this.keyword = keyword;
	}

	@Override
	public String getSubUrl() {
		return "/map/oneboxSearch";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("startIndex", "0"));
		params.add(new BasicNameValuePair("resultCount", "20"));
		// A null or empty city adds no city parameter, so the search is not limited to a city.
		if(city != null && city.length() > 0){
			params.add(new BasicNameValuePair("city", city));
		}
	}
	
	

}
