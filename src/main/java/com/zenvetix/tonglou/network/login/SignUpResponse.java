/*
 * Parses an OK sign-up answer into a UserInfoBean and holds string constants for the server's
 * sign-up status codes.
 */
package com.zenvetix.tonglou.network.login;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

/**
 * The status codes are Strings, such as "11" for a reserved POI, so compare them with equals, not
 * ==.
 */
public class SignUpResponse extends AbstractResponse {

	// success
	public static final String STATUS_CODE_SUCCESS = "1";
	// failed
	public static final String STATUS_CODE_FAILID = "0";
	// duplicated
	public static final String STATUS_CODE_DUPLICATED = "4";
	// illegal
	public static final String STATUS_CODE_ILLEGAL = "5";
	// reserved name
	public static final String STATUS_CODE_RESERVERD_NAME = "6";	
	// nickname already taken
	public static final String STATUS_CODE_NICK_NAME_DUPLICATED = "9";
	// POI reserved
	public static final String STATUS_CODE_POI_RESERVED = "11";

	/**
	 * Stays null unless the HTTP status is OK.
	 */
	UserInfoBean user;

	public SignUpResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			user = JsonUtil.fromJsonString(response.getResponseString(), UserInfoBean.class);
		}
	}

	/**
	 * Returns the parsed user or null.
	 */
	public UserInfoBean getUser() {
		return user;
	}
}
