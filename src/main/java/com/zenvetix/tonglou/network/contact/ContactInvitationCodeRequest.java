/*
 * Builds the GET request for "/relationship/getInvitationCode", which sends a phone number and,
 * when one is given, an activity id.
 */
package com.zenvetix.tonglou.network.contact;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactInvitationCodeRequest extends HttpGetRequest {

	private String phoneNum;
	private String activityId;
	
	public ContactInvitationCodeRequest(Context context, String phoneNum, String activityId) {
		super(context);
		this.phoneNum = phoneNum;
		this.activityId = activityId;
	}

	@Override
	public String getSubUrl() {
		return "/relationship/getInvitationCode";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// "phone" is always added, even when phoneNum is null.
		parames.add(new BasicNameValuePair("phone", phoneNum));
		// An activityId that is null or "" is left out entirely rather than sent as a blank
		// parameter.
		if(activityId != null && activityId.length() > 0)
			parames.add(new BasicNameValuePair("activityId", activityId));
	}
}
