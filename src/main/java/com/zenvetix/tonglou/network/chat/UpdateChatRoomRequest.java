/*
 * Builds a POST to "/chat/updateChatRoom" that sets a room's title. Both chatRoomId and title are
 * always sent.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateChatRoomRequest extends HttpPostRequest {
	long chatRoomId;
	String title;
	
	public UpdateChatRoomRequest(Context context, long chatRoomId, String title) {
		super(context);
		this.chatRoomId = chatRoomId;
		// A null title is normalized to "" here, so prepareParames never puts a null value into
		// the title pair.
		this.title = title == null ? "" : title;
	}

	@Override
	public String getSubUrl() {
		return "/chat/updateChatRoom";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		parames.add(new BasicNameValuePair("title", title));
	}
}
