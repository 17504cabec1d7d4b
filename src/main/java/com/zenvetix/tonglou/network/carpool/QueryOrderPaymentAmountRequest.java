/*
 * Builds a POST request asking the amount to pay for one order, sending its id as orderId.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryOrderPaymentAmountRequest extends HttpPostRequest {

	private long orderId;
	
	public QueryOrderPaymentAmountRequest(Context context, long orderId) {
		super(context);
		
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/paymentAmount";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// orderId is a primitive long, so it is always sent, even as 0.
		params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));
	}

}
