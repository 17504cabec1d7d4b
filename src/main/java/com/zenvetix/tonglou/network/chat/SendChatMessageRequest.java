/*
 * Sends one chat message. ChatMessage.isChatRoomMessage picks the route: room messages go to
 * "/im/sendChat" with an extra chatRoomId parameter, and others go to "/im/send". In both cases
 * the inner message is serialized to JSON.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendChatMessageRequest extends HttpPostRequest {
	private ChatMessage message;
	
	public SendChatMessageRequest(Context context, ChatMessage message) {
		super(context);
		this.message = message;
	}

	@Override
	public String getSubUrl() {
		if (ChatMessage.isChatRoomMessage(message)) {
			return "/im/sendChat";
		}
		else {
			return "/im/send";
		}
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The object from message.getMessage() is serialized by JsonUtil into a single "message"
		// form value.
		parames.add(new BasicNameValuePair("message", JsonUtil.toJsonString(message.getMessage())));
		
		// This repeats the test from getSubUrl so that chatRoomId accompanies only the
		// "/im/sendChat" route.
		if (ChatMessage.isChatRoomMessage(message)) {
			parames.add(new BasicNameValuePair("chatRoomId", "" + message.getMessage().getChatRoomId()));
		}
	}
}
