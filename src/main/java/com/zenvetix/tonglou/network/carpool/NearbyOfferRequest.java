/*
 * Builds a GET request that searches carpool offers around a point, sending the point as clat and
 * clon only when real coordinates were supplied.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NearbyOfferRequest extends HttpGetRequest {
	private double lat;
	private double lon;
	
	/**
	 * lat and lon keep their default 0, so this form sends no coordinates at all.
	 */
	public NearbyOfferRequest(Context context) {
		super(context);
	}
	
	
	
	public NearbyOfferRequest(Context context, double lat, double lon) {
		super(context);
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/searchAroundCarpoolOffer";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// A zero in either coordinate drops both, so lat 0 with lon 120.5 sends no position.
		if(lat !=0 &&lon !=0){
			params.add(new BasicNameValuePair("clat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("clon", String.valueOf(lon)));
		} 
	}
}
