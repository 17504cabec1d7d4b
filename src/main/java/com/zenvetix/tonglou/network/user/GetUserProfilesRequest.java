/*
 * POSTs a list of user ids to the profile lookup path. Each id becomes its own form pair, all
 * under the same userIds key.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserProfilesRequest extends HttpPostRequest {

	List<Long> userIds;

	public GetUserProfilesRequest(Context context, List<Long> userIds) {
		super(context);
		this.userIds = userIds;
	}

	@Override
	public String getSubUrl() {
		return "/profile/getProfileEx";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {

		// For ids [3, 7] this adds userIds=3 and userIds=7. An empty list adds nothing, and a null
		// list throws NullPointerException at the loop.
		for (Long id : userIds) {
			params.add(new BasicNameValuePair("userIds", String.valueOf(id)));
		}
	}

}
