/*
 * Wraps the reply listing chat-blocked users. On HTTP 200 the body is parsed as a JSON list of
 * Long ids; otherwise getUserIds returns null rather than an empty list.
 */
package com.zenvetix.tonglou.network.chat;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

import org.apache.http.HttpStatus;

public class GetChatBlockUsersResponse extends AbstractResponse {
	private List<Long> userIds;
	
	public GetChatBlockUsersResponse(HttpResponse response) {
		super(response);
		if (response.getStatus() == HttpStatus.SC_OK) {
			this.userIds = JsonUtil.fromJsonStringToList(this.getResponseString(), Long.class);
		}
	}

	public List<Long> getUserIds() {
		return userIds;
	}
}
