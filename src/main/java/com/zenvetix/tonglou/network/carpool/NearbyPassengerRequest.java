/*
 * Builds a GET request that searches carpool demands around a point, sending the point as clat and
 * clon only when coordinates were supplied.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearbyPassengerRequest extends HttpGetRequest {
	private double lat;
	private double lon;

	/**
	 * lat and lon stay 0 here, which makes prepareParames send no position.
	 */
	public NearbyPassengerRequest(Context context) {
		super(context);

	}

	
	public NearbyPassengerRequest(Context context, double lat, double lon) {
		super(context);
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public String getSubUrl() {

		return "/carpool/searchAroundCarpoolDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		
		// Both values must be non-zero; lat 31.2 with lon 0 sends nothing, because a zero in
		// either one drops the pair.
		if(lat !=0 && lon !=0){
			params.add(new BasicNameValuePair("clat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("clon", String.valueOf(lon)));
		} 
	}

}
