/*
 * Builds a GET query to the demand count-down endpoint for a single demand id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDemandLeftTimeRequest extends HttpGetRequest {

	private long demandId;
	public GetDemandLeftTimeRequest(Context context, long demandId) {
		super(context);
		this.demandId = demandId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/demandCountDown";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// String.valueOf gives the decimal text of the id, for example 300 becomes "300".
		nvps.add(new BasicNameValuePair("demandId", String.valueOf(demandId)));
	}
}
