/*
 * Builds a POST to "/chat/hideChatRoom" that sends one parameter, chatRoomId, as decimal text. The
 * id is stored by the constructor and read in prepareParames.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HideChatRoomRequest extends HttpPostRequest {
	long chatRoomId;
	
	public HideChatRoomRequest(Context context, long chatRoomId) {
		super(context);
		this.chatRoomId = chatRoomId;
	}

	@Override
	public String getSubUrl() {
		return "/chat/hideChatRoom";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
	}
}
