/*
 * Updates home city and province together in one POST to the shared edit path. Both values go into
 * a single map, serialised as userProfileJson.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyHomeRequest extends HttpPostRequest {

	String homeCity;
	String homeProvince;

	public ModifyHomeRequest(Context context, String homeCity,
			String homeProvince) {
		super(context);
		this.homeCity = homeCity;
		this.homeProvince = homeProvince;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// Both keys share one map and one parameter, so the two fields change in a single edit;
		// HashMap iteration order is not fixed, so the keys' order may vary.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("homeCity", homeCity);
		map.put("homeProvince", homeProvince);
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
