/*
 * Builds a parameterless GET query for the carpool invitation endpoint; prepareParames adds
 * nothing, so only the path identifies what is asked for.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetCarpoolInvitationRequest extends HttpGetRequest {

	public GetCarpoolInvitationRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/carpool/getCarpoolInvitation";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		
	}

}
