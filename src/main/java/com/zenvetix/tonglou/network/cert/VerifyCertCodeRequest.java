/*
 * Posts a certification verification code to the zone verify-by-code path as a single form field
 * named code.
 */
package com.zenvetix.tonglou.network.cert;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyCertCodeRequest extends HttpPostRequest {

	String code;
	
	public VerifyCertCodeRequest(Context context, String code) {
		super(context);
		this.code = code;
	}

	@Override
	public String getSubUrl() {
		return "/zone/verifyByCode";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The code is sent unchanged; nothing here trims it or checks its format.
		params.add(new BasicNameValuePair("code", code));
	}

}
