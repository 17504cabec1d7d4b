/*
 * Wraps the reply to chat room creation. Only on HTTP 200 is the body parsed as JSON into a
 * ChatRoomBean; on any other status getChatRoom returns null, so callers must check.
 */
package com.zenvetix.tonglou.network.chat;

import com.zenvetix.tonglou.bean.ChatRoomBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import org.apache.http.HttpStatus;

public class CreateChatRoomResponse extends AbstractResponse {
	ChatRoomBean chatRoom;
	
	public CreateChatRoomResponse(HttpResponse response) {
		super(response);
		if (response.getStatus() == HttpStatus.SC_OK) {
			chatRoom = JsonUtil.fromJsonString(this.getResponseString(), ChatRoomBean.class);
		}
	}

	public ChatRoomBean getChatRoom() {
		return chatRoom;
	}
}
