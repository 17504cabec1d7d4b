/*
 * Parses the body of an OK reply into one UserInfoBean. For a non-OK status, getUserInfo returns
 * null, since the field is never set and the class has no setter.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetMyProfileResponse extends AbstractResponse {

	UserInfoBean userInfo;

	public GetMyProfileResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			userInfo = JsonUtil.fromJsonString(getResponseString(),
					UserInfoBean.class);
		}
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

}
