/*
 * Posts an invite code to the carpool use-invite-code path as one form field named code.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UseInviteCodeRequest extends HttpPostRequest {

	private String inviteCode;
	
	public UseInviteCodeRequest(Context context, String inviteCode) {
		super(context);
		this.inviteCode = inviteCode;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/useInviteCode";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The code is passed on exactly as given to the constructor; nothing here trims it or
		// rejects an empty value.
		params.add(new BasicNameValuePair("code", inviteCode));
		
	}

}
