/*
 * Builds a GET query for the carpool order comments tied to one user id, which is the only
 * parameter sent.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCarpoolOrderCommentsRequest extends HttpGetRequest {

	private long userId;
	
	public GetCarpoolOrderCommentsRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getCommentByUser";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// The long is turned into decimal text by concatenation, so 1001 is sent as "1001".
		nvps.add(new BasicNameValuePair("userId", ""+userId));
	}

}
