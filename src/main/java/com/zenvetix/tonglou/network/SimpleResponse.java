/*
 * Wraps an HTTP response whose JSON body parses into a ResponseBean, parsed once in the
 * constructor for OK responses only. Success means the bean exists and its status is "1".
 */
package com.zenvetix.tonglou.network;

import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.util.JsonUtil;

public class SimpleResponse extends AbstractResponse {

	ResponseBean responseBean;

	public SimpleResponse(HttpResponse response) {
		super(response);
		if (response != null && response.isStatusOK()) {
			responseBean = JsonUtil.fromJsonString(getResponseString(),
					ResponseBean.class);
		}
	}

	public ResponseBean getResponseBean() {
		return responseBean;
	}

	public boolean isSuccess() {
		// A null bean means the response was null, was not OK, or failed to parse.
		if (responseBean == null) {
			return false;
		} else {
			return "1".equalsIgnoreCase(responseBean.getStatus());
		}
	}

}
