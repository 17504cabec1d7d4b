/*
 * Describes a GET to the zone member path, sending the zone id fixed at construction as the zoneId
 * parameter.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetZoneMemberRequest extends HttpGetRequest {

	String zoneId;

	public GetZoneMemberRequest(Context context, String zoneId) {
		super(context);
		this.zoneId = zoneId;
	}

	@Override
	public String getSubUrl() {
		return "/zone/getZoneMember";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The zone id is a String and is sent unchanged; no format check happens here.
		params.add(new BasicNameValuePair("zoneId", zoneId));

	}

}
