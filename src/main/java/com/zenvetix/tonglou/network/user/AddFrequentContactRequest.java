/*
 * POSTs one user id to the add-frequent-contact path. The id is fixed at construction and sent as
 * the userId form parameter, in the same shape as AddBlacklistRequest.
 */
package com.zenvetix.tonglou.network.user;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddFrequentContactRequest extends HttpPostRequest {
	long userId;

	public AddFrequentContactRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/profile/addFrequentContact";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// String.valueOf turns a long id such as 1001 into the text "1001".
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
	}

}
