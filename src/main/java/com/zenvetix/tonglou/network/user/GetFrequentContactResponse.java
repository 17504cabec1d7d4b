/*
 * Turns an HTTP reply into a UsersResponseBean by JSON-parsing the body, only when the status is
 * OK. For a non-OK reply no parsing happens, and getUsersResponseBean returns null until the
 * setter assigns a value.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetFrequentContactResponse extends AbstractResponse {

	private UsersResponseBean usersResponseBean;

	public GetFrequentContactResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			usersResponseBean = JsonUtil.fromJsonString(getResponseString(),
					UsersResponseBean.class);
		}
	}

	public UsersResponseBean getUsersResponseBean() {
		return usersResponseBean;
	}

	public void setUsersResponseBean(UsersResponseBean usersResponseBean) {
		this.usersResponseBean = usersResponseBean;
	}

}
