/*
 * Builds a GET query for the demands posted by one user, identified by the user id passed to the
 * constructor.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolDemandsRequest extends HttpGetRequest {

	private long userId;
	public GetCarpoolDemandsRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getDemandsByUser";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// String.valueOf turns the long into its decimal text, for example 1001 into "1001".
		nvps.add(new BasicNameValuePair("userId", String.valueOf(userId)));
	}

}
