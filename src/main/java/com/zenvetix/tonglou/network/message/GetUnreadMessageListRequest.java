/*
 * Requests a list of unread messages of one type from /message/getUnReadMsgList, optionally capped
 * by a maximum count.
 */
package com.zenvetix.tonglou.network.message;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUnreadMessageListRequest extends HttpGetRequest {
    private int messageType;

	private int count;

    /**
     * The second argument is stored as the message type, and the third is stored as the count that
     * is sent as maxCount.
     */
    public GetUnreadMessageListRequest(Context context, int messagekey, int MessageType) {
        super(context);
        this.messageType = messagekey;
        this.count =MessageType;
    }
    
    @Override
    public String getSubUrl() {
        return "/message/getUnReadMsgList";
    }


	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
    	// A count of zero or less leaves maxCount out of the query.
    	if(count > 0){
    		params.add(new BasicNameValuePair("maxCount", ""+count));
    	}
		params.add(new BasicNameValuePair("msgType", ""+messageType));
        	
	}
}
