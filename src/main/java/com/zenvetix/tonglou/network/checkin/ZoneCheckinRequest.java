/*
 * Builds the GET check-in request for "/zone/checkInEx", which carries only a timestamp parameter.
 */
package com.zenvetix.tonglou.network.checkin;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZoneCheckinRequest extends HttpGetRequest {

	public ZoneCheckinRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/zone/checkInEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// The "ts" value is System.currentTimeMillis() turned into a decimal string, so it changes
		// with every millisecond in which a request is built.
		parames.add(new BasicNameValuePair("ts", System.currentTimeMillis() + ""));
	}

}
