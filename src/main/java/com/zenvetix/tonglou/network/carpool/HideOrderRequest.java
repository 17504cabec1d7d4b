/*
 * Builds a POST request that hides several orders for one kind of user, sending every order id as
 * a repeated pair plus the user type.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HideOrderRequest extends HttpPostRequest {

	/**
	 * Suggested values for userType; the string is sent as given, without any check against these
	 * two.
	 */
	public static final String USER_TYPE_DRIVER = "DRIVER";
	public static final String USER_TYPE_PASSENGER = "PASSENGER";

	private List<Long> orderIds;
	private String userType;

	public HideOrderRequest(Context context, List<Long> orderIds, String userType) {
		super(context);

		this.orderIds = orderIds;
		this.userType = userType;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/hideOrderByIds";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		if (orderIds != null) {
			// One orderIds pair per entry, so ids 3 and 5 give orderIds=3 and orderIds=5; a null
			// list adds nothing.
			for (Long ele : orderIds) {
				params.add(new BasicNameValuePair("orderIds", ele + ""));
			}
		}

		// A null userType is left out of the request.
		if (userType != null)
			params.add(new BasicNameValuePair("userType", userType));
	}

}
