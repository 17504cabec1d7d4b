/*
 * Builds a POST request that refreshes one carpool demand, identified by the id given to the
 * constructor.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RefreshCarpoolDemandRequest extends HttpPostRequest {

	private long demandId;
	
	public RefreshCarpoolDemandRequest(Context context, long demandId) {
		super(context);
		
		this.demandId = demandId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/refreshCarpoolDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// demandId is a primitive long, so it is always sent, 0 included.
		params.add(new BasicNameValuePair("demandId", String.valueOf(demandId)));
	}

}
