/*
 * Reads an HTTP reply and, only on OK status, converts the body JSON into a UsersResponseBean. Any
 * other status skips parsing and leaves the bean null.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetNearbyUsersResponse extends AbstractResponse {

	private UsersResponseBean usersResponseBean;

	public GetNearbyUsersResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			usersResponseBean = JsonUtil.fromJsonString(getResponseString(),
					UsersResponseBean.class);
		}
	}

	public UsersResponseBean getUsersResponseBean() {
		return usersResponseBean;
	}

	/**
	 * A caller may overwrite the parsed bean later.
	 */
	public void setUsersResponseBean(UsersResponseBean usersResponseBean) {
		this.usersResponseBean = usersResponseBean;
	}

}
