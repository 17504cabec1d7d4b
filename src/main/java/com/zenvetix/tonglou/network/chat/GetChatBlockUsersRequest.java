/*
 * Builds a GET to "/chat/getChatBlockUsers" with no arguments. prepareParames adds nothing to the
 * list.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetChatBlockUsersRequest extends HttpGetRequest {
	
	public GetChatBlockUsersRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/chat/getChatBlockUsers";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
	}
}
