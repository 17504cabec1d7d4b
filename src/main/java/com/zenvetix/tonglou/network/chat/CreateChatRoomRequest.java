/*
 * Builds the POST that creates a chat room. chatRoomType picks the endpoint: null or empty goes to
 * "/chat/createChatRoom", and any other value goes to "/chat/createSpecialChatRoom". Title, member
 * ids and extra are each left out when null.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateChatRoomRequest extends HttpPostRequest {
	private String title;
	private List<Long> userIds;
	private String chatRoomType;
	private String extra;

	public CreateChatRoomRequest(Context context, String title, List<Long> userIds, String chatRoomType, String extra) {
		super(context);
		this.title = title;
		this.userIds = userIds;
		this.chatRoomType = chatRoomType;
		this.extra = extra;
	}

	@Override
	public String getSubUrl() {
		if (chatRoomType == null || chatRoomType.length() == 0) {
			return "/chat/createChatRoom";
		}
		else {
			return "/chat/createSpecialChatRoom";
		}
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		if (title != null) {
			parames.add(new BasicNameValuePair("title", title));
		}
		if (userIds != null) {
			// Each id becomes its own repeated "userIds" pair, so [3, 7] yields userIds=3 and
			// userIds=7. The list must not hold null elements, since each one is unboxed to long.
			for (long userId : userIds) {
				parames.add(new BasicNameValuePair("userIds", "" + userId));
			}
		}
		// This uses the same test as getSubUrl, so chatRoomType is sent only with the special-room
		// endpoint.
		if (chatRoomType != null && chatRoomType.length() > 0) {
			parames.add(new BasicNameValuePair("chatRoomType", chatRoomType));
		}
		if (extra != null) {
			parames.add(new BasicNameValuePair("extra", extra));
		}
	}
}
