/*
 * Builds a GET query for the ids of matched demands of a given type, always adding an orderStatus
 * filter fixed at "0".
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolMatchedDemandIdsRequest extends HttpGetRequest {

	private String type;
	public GetCarpoolMatchedDemandIdsRequest(Context context, String type) {
		super(context);
		this.type = type;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getMatchedDemandIds";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// The caller-supplied type is sent as it is, while the orderStatus value is the same for
		// every call.
		nvps.add(new BasicNameValuePair("type", type));
		nvps.add(new BasicNameValuePair("orderStatus", "0"));
	}

}
