/*
 * Builds a POST to "/chat/blockUserPush" from a user id and a push flag. The constructor stores
 * both, and prepareParames emits them as form pairs.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlockUserPushRequest extends HttpPostRequest {
	long userId;
	boolean needPush;
	
	public BlockUserPushRequest(Context context, long userId, boolean needPush) {
		super(context);
		this.userId = userId;
		this.needPush = needPush;
	}

	@Override
	public String getSubUrl() {
		return "/chat/blockUserPush";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// As in BlockUserChatRequest, the id is sent under the name "blockUserId" rather than
		// "userId".
		parames.add(new BasicNameValuePair("blockUserId", "" + userId));
		parames.add(new BasicNameValuePair("needPush", "" + needPush));
	}
}
