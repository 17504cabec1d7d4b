/*
 * Wraps the chat room detail reply. The JSON body is parsed into a ChatRoomDetailBean only on HTTP
 * 200; on any other status getChatRoomDetail returns null.
 */
package com.zenvetix.tonglou.network.chat;

import com.zenvetix.tonglou.bean.ChatRoomDetailBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import org.apache.http.HttpStatus;

public class GetChatRoomDetailResponse extends AbstractResponse {
	ChatRoomDetailBean chatRoomDetail;
	
	public GetChatRoomDetailResponse(HttpResponse response) {
		super(response);
		if (response.getStatus() == HttpStatus.SC_OK) {
			chatRoomDetail = JsonUtil.fromJsonString(this.getResponseString(), ChatRoomDetailBean.class);
		}
	}

	public ChatRoomDetailBean getChatRoomDetail() {
		return chatRoomDetail;
	}
}
