/*
 * Builds a POST request that publishes a demand already identified by its id, sent as the only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishDemandRequest extends HttpPostRequest {
	private long demandId;

	public PublishDemandRequest(Context context, long demandId) {
		super(context);

		this.demandId = demandId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/publishDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// demandId is a primitive long, so it is always present, even when it is 0.
		params.add(new BasicNameValuePair("demandId", String.valueOf(this.demandId)));
	}
}
