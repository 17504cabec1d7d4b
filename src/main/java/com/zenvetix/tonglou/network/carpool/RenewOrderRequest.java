/*
 * Supplies the sub-URL and one form parameter, the order id, for a carpool renew-order POST built
 * on HttpPostRequest.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenewOrderRequest extends HttpPostRequest{

	long orderId;
	public RenewOrderRequest(Context context, long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/renewOrder";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The id goes out as decimal text, so 7L is sent as "7".
		params.add(new BasicNameValuePair("orderId", orderId + ""));
	}

}
