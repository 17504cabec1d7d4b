/*
 * Builds a POST to "/chat/blockChatRoomPush" that carries a chat room id and a push flag. The
 * constructor stores both values, and the overridden prepareParames turns them into form pairs.
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlockChatRoomPushRequest extends HttpPostRequest {
	long chatRoomId;
	boolean needPush;
	
	public BlockChatRoomPushRequest(Context context, long chatRoomId, boolean needPush) {
		super(context);
		this.chatRoomId = chatRoomId;
		this.needPush = needPush;
	}

	@Override
	public String getSubUrl() {
		return "/chat/blockChatRoomPush";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// Values are turned into text by concatenation, so a long id of 42 becomes "42" and
		// needPush becomes "true" or "false".
		parames.add(new BasicNameValuePair("chatRoomId", "" + chatRoomId));
		parames.add(new BasicNameValuePair("needPush", "" + needPush));
	}
}
