/*
 * Fetches one message by id from /message/getMsg as a GET request with a single msgId parameter.
 */
package com.zenvetix.tonglou.network.message;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetInnerMessageRequest extends HttpGetRequest {
	private long messageId;

	public GetInnerMessageRequest(Context context, long messageId) {
		super(context);
		this.messageId = messageId;
	}

	@Override
	public String getSubUrl() {
		return "/message/getMsg";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// String concatenation turns the long id into its decimal text, so 42 becomes "42".
		params.add(new BasicNameValuePair("msgId", "" + messageId));

	}

}
