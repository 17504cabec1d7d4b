/*
 * Builds a GET to "/chat/getBlockUsers" that takes no arguments. prepareParames adds nothing to
 * the list.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetBlockUsersRequest extends HttpGetRequest {
	
	public GetBlockUsersRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/chat/getBlockUsers";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
	}
}
