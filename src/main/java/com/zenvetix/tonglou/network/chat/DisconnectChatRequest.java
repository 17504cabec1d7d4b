/*
 * Builds a POST to "/im/disconnect" that sends a single form parameter, userId, as decimal text.
 * The id is fixed at construction and read back in prepareParames.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DisconnectChatRequest extends HttpPostRequest {
	long userId;
	
	public DisconnectChatRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/im/disconnect";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("userId", "" + userId));
	}
}
