/*
 * Wraps the verify-by-code reply and parses its JSON body into a result bean, but only when the
 * status is OK.
 */
package com.zenvetix.tonglou.network.cert;

import com.zenvetix.tonglou.bean.VerifyCertCodeResponseBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class VerifyCertCodeResponse extends AbstractResponse {

	VerifyCertCodeResponseBean result;
	
	public VerifyCertCodeResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			result = JsonUtil.fromJsonString(response.getResponseString(), VerifyCertCodeResponseBean.class);
		}
	}

	/**
	 * Null when the status was not OK, so check it before reading the result.
	 */
	public VerifyCertCodeResponseBean getResult() {
		return result;
	}

}
