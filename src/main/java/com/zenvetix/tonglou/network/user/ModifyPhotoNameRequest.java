/*
 * Changes the photo field of the profile. The given photo string becomes the single photo entry of
 * a map, sent as JSON in userProfileJson to the shared edit path.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPhotoNameRequest extends HttpPostRequest {
	String photo;

	public ModifyPhotoNameRequest(Context context, String photo) {
		super(context);
		this.photo = photo;
	}

	@Override
	public String getSubUrl() {
		return "/profile/editEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The photo value is sent as given, with nothing checked here.
		map.put("photo", photo);
		params.add(new BasicNameValuePair("userProfileJson", JsonUtil
				.toJsonString(map)));
	}

}
