/*
 * Builds a GET query that fetches one carpool demand by the id given at construction.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDemandRequest extends HttpGetRequest {

	private long demandId;
	public GetDemandRequest(Context context, long demandId) {
		super(context);
		this.demandId = demandId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getDemandById";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenation turns the long into decimal text, so 12 is sent as "12".
		nvps.add(new BasicNameValuePair("demandId", ""+demandId));
	}

}
