/*
 * Builds a GET request for the payment countdown of a single order, sending its id as the only
 * parameter.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpGetRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOrderLeftTimeRequest extends HttpGetRequest {

	/**
	 * 订单号
	 */
	private long orderId;

	public GetOrderLeftTimeRequest(Context context, long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/payCountDown";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// orderId is a primitive long, so it is always present; an id of 0 goes out as orderId=0.
		params.add(new BasicNameValuePair("orderId", String.valueOf(this.orderId)));
	}

}
