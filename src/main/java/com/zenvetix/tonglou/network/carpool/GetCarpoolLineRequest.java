/*
 * Builds a parameterless GET query for the carpool line configuration, which lives under the
 * system path rather than the carpool one; prepareParames adds nothing to the list.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetCarpoolLineRequest extends HttpGetRequest {

	public GetCarpoolLineRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/system/configCarpoolLine";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
	}

}
