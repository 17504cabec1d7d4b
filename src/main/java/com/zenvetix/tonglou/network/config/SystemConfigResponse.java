/*
 * Parses the "/system/config" answer into a SystemConfigBean, but only when the HTTP status is
 * 200.
 */
package com.zenvetix.tonglou.network.config;

import com.zenvetix.tonglou.bean.SystemConfigBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import org.apache.http.HttpStatus;

public class SystemConfigResponse extends AbstractResponse {
	/**
	 * Stays null when the status isn't 200 or the JSON parse returns null.
	 */
	private SystemConfigBean bean;

	public SystemConfigResponse(HttpResponse response) {
		super(response);
		// Other statuses leave bean unset, so callers of getSystemConfigBean() must check for
		// null.
		if (response.getStatus() == HttpStatus.SC_OK) {
			bean = JsonUtil.fromJsonString(getResponseString(), SystemConfigBean.class);
		}
	}

	public SystemConfigBean getSystemConfigBean() {
		return bean;
	}
}
