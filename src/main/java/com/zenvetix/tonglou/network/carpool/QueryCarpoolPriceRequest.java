/*
 * Builds a GET request asking the price for a trip distance, sent as the single distance
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryCarpoolPriceRequest extends HttpGetRequest {

   double distance; 
	
	public QueryCarpoolPriceRequest(Context context, double distance) {
		super(context);
		this.distance = distance;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/queryCarpoolPrice";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The double is written in Java's default text form, so 12.5 goes out as 12.5 and 3 as
		// 3.0.
		params.add(new BasicNameValuePair("distance", ""+distance));
	}

}
