/*
 * Wraps the chat room list reply. On HTTP 200 the JSON body becomes a ChatRoomListBean; on any
 * other status the field stays null and getChatRoomList returns null.
 */
package com.zenvetix.tonglou.network.chat;

import com.zenvetix.tonglou.bean.ChatRoomListBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import org.apache.http.HttpStatus;

public class GetChatRoomListResponse extends AbstractResponse {
	ChatRoomListBean chatRoomList;
	
	public GetChatRoomListResponse(HttpResponse response) {
		super(response);
		if (response.getStatus() == HttpStatus.SC_OK) {
			chatRoomList = JsonUtil.fromJsonString(this.getResponseString(), ChatRoomListBean.class);
		}
	}

	public ChatRoomListBean getChatRoomList() {
		return chatRoomList;
	}
}
