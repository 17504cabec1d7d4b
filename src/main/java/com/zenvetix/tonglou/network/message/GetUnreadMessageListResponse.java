/*
 * Parses a successful unread-list response body into one MessageListBean object rather than into a
 * list of beans.
 */
package com.zenvetix.tonglou.network.message;

import com.zenvetix.tonglou.bean.MessageListBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetUnreadMessageListResponse extends AbstractResponse {

    private MessageListBean messageList;
    
    public GetUnreadMessageListResponse(HttpResponse resp) {
        super(resp);
        // Any status other than STATUS_OK skips parsing, so getMessageList returns null.
        if(resp.getStatus()==HttpResponse.STATUS_OK){
        	messageList=JsonUtil.fromJsonString(this.getResponseString(),
        			MessageListBean.class);

        }
    }

	public MessageListBean getMessageList() {
		return messageList;
	}
}
