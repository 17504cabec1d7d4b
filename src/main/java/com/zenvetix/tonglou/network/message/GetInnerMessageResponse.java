/*
 * Parses a successful getMsg response body into a single MessageBean.
 */
package com.zenvetix.tonglou.network.message;

import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetInnerMessageResponse extends AbstractResponse {
    private    MessageBean  message;

    public GetInnerMessageResponse(HttpResponse resp) {
        super(resp);
        // Only an exact STATUS_OK triggers parsing; any other status leaves message null, and
        // getMessage then returns that null.
        if(resp.getStatus()==HttpResponse.STATUS_OK){
        	message=JsonUtil.fromJsonString(this.getResponseString(),
        			MessageBean.class);
        	
        }
    }


	public MessageBean getMessage() {
		return message;
	}

    
}
