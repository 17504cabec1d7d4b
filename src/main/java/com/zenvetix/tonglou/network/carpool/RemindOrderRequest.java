/*
 * Supplies the sub-URL and one form parameter, the order id, for a carpool remind-order POST built
 * on HttpPostRequest.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemindOrderRequest extends HttpPostRequest {

	long orderId;
	public RemindOrderRequest(Context context, long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/remindOrder";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The long id is sent as decimal text: concatenating it with an empty string turns 42 into
		// "42".
		params.add(new BasicNameValuePair("orderId", orderId + ""));
	}

}
