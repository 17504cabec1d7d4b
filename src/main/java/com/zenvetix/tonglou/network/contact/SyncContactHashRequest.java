/*
 * Builds the POST for "/relationship/syncContactHash", which sends the address book as a JSON
 * array of hashes instead of raw phone numbers.
 */
package com.zenvetix.tonglou.network.contact;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncContactHashRequest extends HttpPostRequest {
	private List<String> addrBookInfo = null;

	public SyncContactHashRequest(Context context, List<String> addrBookInfo) {
		super(context);
		this.addrBookInfo = addrBookInfo;
	}

	@Override
	public String getSubUrl() {
		return "/relationship/syncContactHash";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		// Each entry of addrBookInfo is passed through DataUtil.getMD5 in order, and duplicates
		// are kept, so two equal numbers give two equal hashes.
		List<String> phoneNumMd5s = new ArrayList<String>();
		// A null list is treated as empty, so "hashes" is still sent, holding the JSON form of an
		// empty list.
		if (addrBookInfo != null) {
			for (String phoneNum : addrBookInfo) {
				phoneNumMd5s.add(DataUtil.getMD5(phoneNum));
			}
		}
		
		parames.add(new BasicNameValuePair("hashes", JsonUtil.toJsonString(phoneNumMd5s)));
	}
}
