/*
 * Sets the constellation field of the profile through the shared edit path. The int is converted
 * to text, put in a one-entry map, and serialised into userProfileJson.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyConstellationRequest extends HttpPostRequest {
	int constellation;

	public ModifyConstellationRequest(Context context, int constellation) {
		super(context);
		this.constellation = constellation;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The int is stored as text, so 5 becomes "5", which keeps the map String-typed like the
		// other edit requests.
		map.put("constellation",
				String.valueOf(constellation));
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
