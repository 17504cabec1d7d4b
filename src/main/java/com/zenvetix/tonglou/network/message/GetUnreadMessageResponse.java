/*
 * Parses a successful getUnReadMsg response body into a list of MessageBean objects.
 */
package com.zenvetix.tonglou.network.message;

import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetUnreadMessageResponse extends AbstractResponse {
    private List<MessageBean> message;

    public GetUnreadMessageResponse(HttpResponse resp) {
        super(resp);
        // Parsing runs only on an exact STATUS_OK; otherwise getMessages returns null, not an
        // empty list.
        if(resp.getStatus()==HttpResponse.STATUS_OK){
        	message=JsonUtil.fromJsonStringToList(this.getResponseString(),
                    MessageBean.class);
        }
    }

	public List<MessageBean> getMessages() {
		return message;
	}
}
