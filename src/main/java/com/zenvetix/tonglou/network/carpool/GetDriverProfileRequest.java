/*
 * Builds a GET query for the driver profile of one user id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetDriverProfileRequest extends HttpGetRequest {

	private long userId;
	public GetDriverProfileRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getDriverProfile";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenation gives the decimal text of the id, so 88 is sent as "88".
		nvps.add(new BasicNameValuePair("userId", ""+userId));
	}

}
