/*
 * Builds a GET query for one user's carpool route counts, sending the user id as its only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolUserRoutesCountRequest extends HttpGetRequest {
	
	private long userId;
	public GetCarpoolUserRoutesCountRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getUserCarpoolRoutes";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Concatenation turns the long into decimal text, so 55 becomes "55".
		nvps.add(new BasicNameValuePair("userId", "" + userId));
	}
}
