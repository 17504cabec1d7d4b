/*
 * Builds the POST for "/feedback/reportUser", which names the reported user by numeric id and
 * gives a reason.
 */
package com.zenvetix.tonglou.network.feedback;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportUserRequest extends HttpPostRequest {
	long userId;
	String reason;

	public ReportUserRequest(Context context, long userId, String reason) {
		super(context);
		this.userId = userId;
		this.reason = reason;
	}

	@Override
	public String getSubUrl() {
		return "/feedback/reportUser";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The long id is sent as a decimal string, so 42L becomes "42".
		parames.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		// Unlike ReportRequest, this adds the reason even when it is null.
		parames.add(new BasicNameValuePair("reason", reason));
	}
}
