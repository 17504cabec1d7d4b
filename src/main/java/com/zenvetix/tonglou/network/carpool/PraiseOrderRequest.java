/*
 * Builds a POST request that praises one order, identified by its id.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PraiseOrderRequest extends HttpPostRequest {

	long orderId;
	
	public PraiseOrderRequest(Context context, long orderId) {
		super(context);
		
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/praiseOrder";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The primitive orderId is always sent; concatenation gives its decimal form, e.g.
		// orderId=15.
		params.add(new BasicNameValuePair("orderId", "" + orderId));
	}

}
