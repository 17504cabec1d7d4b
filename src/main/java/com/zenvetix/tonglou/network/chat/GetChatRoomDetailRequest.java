/*
 * Builds a GET to "/chat/getChatRoomDetail". The room id is always sent, and the member cap is
 * sent only when it is positive.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatRoomDetailRequest extends HttpGetRequest {
	long chatRoomId;
	int maxMemberCount;
	
	public GetChatRoomDetailRequest(Context context, long chatRoomId, int maxMemberCount) {
		super(context);
		this.chatRoomId = chatRoomId;
		this.maxMemberCount = maxMemberCount;
	}

	@Override
	public String getSubUrl() {
		return "/chat/getChatRoomDetail";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		// A maxMemberCount of 0 or a negative value omits the parameter, so (room 9, 0) sends only
		// chatRoomId=9.
		if (maxMemberCount > 0) {
			parames.add(new BasicNameValuePair("maxMemberCount", "" + maxMemberCount));
		}
	}
}
