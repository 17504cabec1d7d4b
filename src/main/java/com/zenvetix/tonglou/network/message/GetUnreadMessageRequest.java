/*
 * Requests unread messages of one type from /message/getUnReadMsg, with optional paging by the
 * last seen message id and an optional cap on how many come back.
 */
package com.zenvetix.tonglou.network.message;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUnreadMessageRequest extends HttpGetRequest {
    long lastMessageId = 0;
	int messageType;
    int maxCount = 0;

    public GetUnreadMessageRequest(Context context, long messagekey, int MessageType, int maxCount) {
        super(context);
        this.lastMessageId = messagekey;
        this.messageType =MessageType;
        this.maxCount = maxCount;
    }
    
    @Override
    public String getSubUrl() {
        return "/message/getUnReadMsg";
    }


	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("msgType", ""+messageType));
        // A lastMessageId of zero, which is also the field's default, means no lastMsgId parameter
        // is sent.
        if(lastMessageId != 0){
        	params.add(new BasicNameValuePair("lastMsgId", ""+lastMessageId));
        }
        // Only a positive maxCount is sent; a value such as 0 or -1 drops the parameter.
        if(maxCount > 0){
        	params.add(new BasicNameValuePair("maxCount", ""+maxCount));
        }
        	
	}
}
