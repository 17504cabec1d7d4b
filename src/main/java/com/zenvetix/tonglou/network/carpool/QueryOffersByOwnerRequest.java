/*
 * Builds a GET request for the offers belonging to one owner, identified by id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryOffersByOwnerRequest extends HttpGetRequest {

	long ownerId;
	
	public QueryOffersByOwnerRequest(Context context, long ownerId ) {
		super(context);
		this.ownerId = ownerId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/queryOffersByOwner";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The owner id is sent under the name userId, not ownerId; the primitive value is always
		// present.
		params.add(new BasicNameValuePair("userId", "" + ownerId));
	}
	
	

}
