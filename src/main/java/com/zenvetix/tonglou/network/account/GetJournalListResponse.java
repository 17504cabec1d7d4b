/*
 * Parses a journal list response body into a List of JournalBean when the response reports OK.
 */
package com.zenvetix.tonglou.network.account;

import com.zenvetix.tonglou.bean.JournalBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetJournalListResponse extends AbstractResponse {

	private List<JournalBean> journals;

	public GetJournalListResponse(HttpResponse response) {
		super(response);

		// Calls isStatusOK with no null check, so callers must pass a non-null response.
		if (response.isStatusOK()) {
			journals = JsonUtil.fromJsonStringToList(getResponseString(),
					JournalBean.class);
		}
	}

	public List<JournalBean> getJournals() {
		// Null when the status was not OK.
		return journals;
	}
}
