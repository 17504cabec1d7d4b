/*
 * On OK status, parses the body as a JSON list of UserInfoBean. For a non-OK reply, getUserInfos
 * returns null, not an empty list.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetUserProfilesResponse extends AbstractResponse {

	List<UserInfoBean> userInfos;

	public GetUserProfilesResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			userInfos = JsonUtil.fromJsonStringToList(getResponseString(),
					UserInfoBean.class);
		}
	}

	public List<UserInfoBean> getUserInfos() {
		return userInfos;
	}

}
