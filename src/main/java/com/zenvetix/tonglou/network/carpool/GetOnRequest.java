/*
 * Builds a POST call to the got-on endpoint for one order, sending the order id as its only form
 * field.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOnRequest extends  HttpPostRequest{
	
	private long orderId;
	
	public GetOnRequest(Context context,long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/gotOn";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Long.toString gives the decimal text, so an orderId of 12 is sent as "12".
		nvps.add(new BasicNameValuePair("orderId",Long.toString(orderId)));
		
	}
	

}
