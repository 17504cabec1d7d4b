/*
 * Parses an OK sign-in answer into a UserInfoBean.
 */
package com.zenvetix.tonglou.network.login;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class SignInResponse extends AbstractResponse {

	UserInfoBean user;

	public SignInResponse(HttpResponse response) {
		super(response);
		if(response.isStatusOK()){
			user = JsonUtil.fromJsonString(response.getResponseString(), UserInfoBean.class);
		}
	}

	/**
	 * Returns null when the status wasn't OK or the parse gave null.
	 */
	public UserInfoBean getUser() {
		return user;
	}
}
