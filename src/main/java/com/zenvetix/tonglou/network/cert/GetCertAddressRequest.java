/*
 * GET request for the certification address under the zone path.
 */
package com.zenvetix.tonglou.network.cert;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetCertAddressRequest extends HttpGetRequest {

	public GetCertAddressRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/zone/getCertAddress";
	}

	/**
	 * Left empty because this call sends no parameters.
	 */
	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
	}

}
