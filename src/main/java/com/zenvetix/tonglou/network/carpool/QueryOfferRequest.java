/*
 * Builds a GET request for offers matching a route, sending the start and end coordinates and,
 * when given, a demand id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryOfferRequest extends HttpGetRequest {

	double fromLat;
	double fromLon;
	double toLat;
	double toLon;
	/**
	 * Boxed so that null can mean no demand; the constructor argument may be null.
	 */
	Long demandId;

	public QueryOfferRequest(Context context, Long demandIdOption, double fromLat, double fromLon, double toLat, double toLon) {
		super(context);

	
		this.fromLat = fromLat;
		this.fromLon = fromLon;
		this.toLat = toLat;
		this.toLon = toLon;
		this.demandId = demandIdOption;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/queryOffer";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {

		// Unlike the nearby searches, all four coordinates are always sent, zeros included, e.g.
		// fromLat=0.0.
		params.add(new BasicNameValuePair("fromLat", "" + fromLat));
		params.add(new BasicNameValuePair("fromLon", "" + fromLon));
		params.add(new BasicNameValuePair("toLat", "" + toLat));
		params.add(new BasicNameValuePair("toLon", "" + toLon));
		
		// Only null is skipped, so a demand id of 0 is still sent as demandId=0.
		if(demandId != null)
			params.add(new BasicNameValuePair("demandId", demandId + ""));

	}
}
