/*
 * Wraps the chat history reply. Only on HTTP 200 is the JSON body parsed into a MessageListBean;
 * otherwise getMessageList returns null.
 */
package com.zenvetix.tonglou.network.chat;

import com.zenvetix.tonglou.bean.MessageListBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import org.apache.http.HttpStatus;

public class GetChatHistoryResponse extends AbstractResponse {
	private MessageListBean messageList;
	
	public GetChatHistoryResponse(HttpResponse response) {
		super(response);
		if (response.getStatus() == HttpStatus.SC_OK) {
			messageList = JsonUtil.fromJsonString(this.getResponseString(), MessageListBean.class);
		}
	}

	public MessageListBean getMessageList() {
		return messageList;
	}
}
