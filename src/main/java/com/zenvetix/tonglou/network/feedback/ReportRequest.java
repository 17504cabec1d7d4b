/*
 * Builds the POST for "/feedback/report", which sends a report type and an optional reason.
 */
package com.zenvetix.tonglou.network.feedback;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportRequest extends HttpPostRequest {
	/**
	 * These fields are package-private and not final, so code in the same package can change them
	 * before prepareParames reads them.
	 */
	String type;
	String reason;
	
	public ReportRequest(Context context, String type, String reason) {
		super(context);
		this.type = type;
		this.reason = reason;
	}

	@Override
	public String getSubUrl() {
		return "/feedback/report";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("type", type));
		// A null reason is left out, but an empty string is still sent, unlike the length checks
		// in ContactInvitationCodeRequest.
		if (reason != null) {
			parames.add(new BasicNameValuePair("reason", reason));
		}
	}
}
