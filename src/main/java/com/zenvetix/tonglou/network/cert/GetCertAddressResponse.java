/*
 * Parses an OK reply's JSON body into a certification address bean; the setter lets callers
 * replace the parsed value afterwards.
 */
package com.zenvetix.tonglou.network.cert;

import com.zenvetix.tonglou.bean.CertAddressBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCertAddressResponse extends AbstractResponse {

	private CertAddressBean address;
	
	public GetCertAddressResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			address = JsonUtil.fromJsonString(response.getResponseString(), CertAddressBean.class);
		}
	}

	/**
	 * Null unless the status was OK or a value was set later.
	 */
	public CertAddressBean getAddress() {
		return address;
	}

	public void setAddress(CertAddressBean address) {
		this.address = address;
	}
}
