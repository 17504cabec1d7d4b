/*
 * Builds a GET query for the around-demand ids endpoint; it takes no caller input beyond the
 * context.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNearbyDemandIdsRequest extends HttpGetRequest {

	public GetNearbyDemandIdsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getAroundDemandIds";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// The filter value is fixed at "0", the same value the matched-demand ids query sends.
		nvps.add(new BasicNameValuePair("orderStatus", "0"));
	}

}
