/*
 * Builds a POST to "/chat/leaveChatRoom" that names a room and the users leaving it, with the same
 * shape as JoinChatRoomRequest. chatRoomId is always sent.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaveChatRoomRequest extends HttpPostRequest {
	long chatRoomId;
	List<Long> userIds;
	
	public LeaveChatRoomRequest (Context context, long chatRoomId, List<Long> userIds) {
		super(context);
		this.chatRoomId = chatRoomId;
		this.userIds = userIds;
	}

	@Override
	public String getSubUrl() {
		return "/chat/leaveChatRoom";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		if (userIds != null) {
			for (long userId : userIds) {
				// The ids are repeated under one name, one pair per user, so [4, 8] gives
				// userIds=4 and userIds=8. A null or empty list sends only chatRoomId.
				parames.add(new BasicNameValuePair("userIds", "" + userId));
			}
		}
	}
}
