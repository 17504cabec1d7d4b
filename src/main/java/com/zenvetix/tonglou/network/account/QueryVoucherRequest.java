/*
 * Describes a GET request to "/account/getVoucher" with optional type, start and count. Start and
 * count are left out when null or zero.
 */
package com.zenvetix.tonglou.network.account;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryVoucherRequest extends HttpGetRequest {
	private String type;
	private Integer start;
	private Integer count;
	
	/**
	 * Voucher type value callers can pass as voucherType.
	 */
	public static final String TYPE_CARPOOL = "CARPOOL";
	
	public QueryVoucherRequest(Context context, String voucherType, Integer start, Integer count) {
		super(context);
		this.type = voucherType;
		this.start = start;
		this.count = count;
	}

	@Override
	public String getSubUrl() {
		return "/account/getVoucher";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		if (type != null)
			params.add(new BasicNameValuePair("type", type));
		
		// The null check runs first, so unboxing for the zero test never sees null. For example,
		// start 0 and count 10 send only count=10.
		if (start != null && start != 0)
			params.add(new BasicNameValuePair("start", start + ""));
		
		if (count != null && count != 0)
			params.add(new BasicNameValuePair("count", count + ""));
	}

}
