/*
 * Builds a POST to "/chat/blockUserChat" from a user id and a block flag. The constructor stores
 * both values, and prepareParames emits them as two form pairs.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlockUserChatRequest extends HttpPostRequest {
	long userId;
	boolean isBlock;
	
	public BlockUserChatRequest(Context context, long userId, boolean isBlock) {
		super(context);
		this.userId = userId;
		this.isBlock= isBlock;
	}

	@Override
	public String getSubUrl() {
		return "/chat/blockUserChat";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The userId field is sent under the name "blockUserId", and the flag goes out as the text
		// "true" or "false".
		parames.add(new BasicNameValuePair("blockUserId", "" + userId));
		parames.add(new BasicNameValuePair("isBlock", "" + isBlock));
	}
}
