/*
 * Builds a POST to "/message/sendPush" for one receiver. receiver, message and payloadJson are
 * always present, with defaults for null input, while sound and badge are optional. Example: (7,
 * null, null, 0, null) sends receiver=7, message="" and payloadJson="{}".
 */
package com.zenvetix.tonglou.network.chat;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendPushRequest extends HttpPostRequest {
	private long receiverId;
	private String message;
	private String sound;
	private int badge;
	private Map<String, String> payload;

	public SendPushRequest(Context context, long receiverId, String message, String sound, int badge, Map<String, String> payload) {
		super(context);
		this.receiverId = receiverId;
		this.message = message;
		this.sound = sound;
		this.badge = badge;
		this.payload = payload;
	}

	@Override
	public String getSubUrl() {
		return "/message/sendPush";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("receiver", "" + receiverId));
		// A null message becomes the empty string, so the pair is always sent.
		parames.add(new BasicNameValuePair("message", message == null ? "" : message));
		
		if (sound != null) {
			parames.add(new BasicNameValuePair("sound", sound));
		}
		// A badge of 0 or less is left out entirely.
		if (badge > 0) {
			parames.add(new BasicNameValuePair("badge", "" + badge));
		}
		// A null payload becomes the literal "{}"; otherwise the map is serialized with JsonUtil.
		parames.add(new BasicNameValuePair("payloadJson", payload == null ? "{}" : JsonUtil.toJsonString(payload)));
	}
}
