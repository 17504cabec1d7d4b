/*
 * Builds a GET to "/chat/getChatRoomList" for one user, with the id held from construction and
 * sent as the single userId parameter in decimal text.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatRoomListRequest extends HttpGetRequest {
	long userId;
	
	public GetChatRoomListRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/chat/getChatRoomList";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("userId", "" + userId));
	}
}
