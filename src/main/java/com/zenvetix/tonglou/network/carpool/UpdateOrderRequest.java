/*
 * Posts a changed carpool order to the update-order path, sending the bean as JSON text in a
 * single form field named order.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateOrderRequest extends HttpPostRequest {

	CarpoolOrderBean order;
	public UpdateOrderRequest(Context context, CarpoolOrderBean order) {
		super(context);
		this.order= order;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/updateOrder";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The JSON is produced at this point, so it holds the order's fields as they are now, not
		// as they were at construction.
		params.add(new BasicNameValuePair("order", JsonUtil.toJsonString(order)));

	}

}
