/*
 * Parses a current-voucher response body into a List of VoucherBean for any non-null response,
 * whatever its status.
 */
package com.zenvetix.tonglou.network.account;

import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class QueryVoucherResponse extends AbstractResponse {
	List<VoucherBean> vouchers;
	
	public QueryVoucherResponse(HttpResponse response) {
		super(response);
		if (response != null) {
			// Parsed without checking the status.
			vouchers = JsonUtil.fromJsonStringToList(response.getResponseString(), VoucherBean.class);
		}
	}

	public List<VoucherBean> getVouchers() {
		// Null only when the response itself was null.
		return vouchers;
	}	
}
