/*
 * Parses the contact-sync answer, a JSON list of UserInfoBean, when the status is 200.
 */
package com.zenvetix.tonglou.network.contact;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

import org.apache.http.HttpStatus;

public class SyncContactHashResponse extends AbstractResponse {

	/**
	 * Stays null unless the status is 200; the field is package-private, so classes in this
	 * package can read it directly.
	 */
	List<UserInfoBean> userViewBeanList;

	public SyncContactHashResponse(HttpResponse response) {
		super(response);
		if(response.getStatus() == HttpStatus.SC_OK)
		{
			userViewBeanList = JsonUtil.fromJsonStringToList(response.getResponseString(), UserInfoBean.class);
		}
	}

	/**
	 * Returns the parsed list or null, and callers must handle both.
	 */
	public List<UserInfoBean> getUserList() {
		return userViewBeanList;
	}

}
