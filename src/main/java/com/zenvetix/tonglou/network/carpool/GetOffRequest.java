/*
 * Builds a POST call to the got-off endpoint for one order, sending the order id as its only form
 * field.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOffRequest extends  HttpPostRequest{
	
	
	private boolean isCheckOk;
	private long orderId;
	
	public GetOffRequest(Context context,long orderId) {
		super(context);
		this.orderId = orderId;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/gotOff";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> nvps) {
		// Long.toString gives the decimal text, for example 12 becomes "12".
		nvps.add(new BasicNameValuePair("orderId",Long.toString(orderId)));
		
	}
	

}
