/*
 * Builds a POST to "/chat/joinChatRoom" that names a room and the users to add to it. chatRoomId
 * is always sent, and the user ids are sent only when the list is non-null.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinChatRoomRequest extends HttpPostRequest {
	long chatRoomId;
	List<Long> userIds;
	
	public JoinChatRoomRequest (Context context, long chatRoomId, List<Long> userIds) {
		super(context);
		this.chatRoomId = chatRoomId;
		this.userIds = userIds;
	}

	@Override
	public String getSubUrl() {
		return "/chat/joinChatRoom";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		if (userIds != null) {
			// Each id becomes a separate "userIds" pair, so [4, 8] sends userIds=4 and userIds=8.
			// An empty list sends only chatRoomId.
			for (long userId : userIds) {
				parames.add(new BasicNameValuePair("userIds", "" + userId));
			}
		}
	}
}
