/*
 * Builds a GET to "/im/getChatHistory" for one chat room. lastMessageId and maxCount are optional
 * and are sent only when they hold meaningful values.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatHistoryRequest extends HttpGetRequest {
	long chatRoomId;
	long lastMessageId;
	int maxCount;
	
	public GetChatHistoryRequest(Context context, long chatRoomId, long lastMessageId, int maxCount) {
		super(context);
		this.chatRoomId = chatRoomId;
		this.lastMessageId = lastMessageId;
		this.maxCount = maxCount;
	}

	@Override
	public String getSubUrl() {
		return "/im/getChatHistory";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		// A lastMessageId of 0 means no cursor and the parameter is omitted, so (room 5, 0, 0)
		// sends only chatRoomId=5.
		if (lastMessageId != 0) {
			parames.add(new BasicNameValuePair("lastMessageId", "" + lastMessageId));
		}
		// A maxCount of zero or less is left out, while 20 adds maxCount=20.
		if (maxCount > 0) {
			parames.add(new BasicNameValuePair("maxCount", "" + maxCount));
		}
	}
}
