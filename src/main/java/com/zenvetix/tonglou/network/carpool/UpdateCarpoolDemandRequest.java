/*
 * Sends an updated carpool demand as a POST: the whole bean is serialized to JSON and posted as
 * one form field, not one field per property.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更新拼车需求
 *
 */
public class UpdateCarpoolDemandRequest extends HttpPostRequest{
	
	private CarpoolDemandBean demand;
	
	public UpdateCarpoolDemandRequest(Context context, CarpoolDemandBean demand) {
		super(context);
		this.demand = demand;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/updateCarpoolDemand";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The bean is serialized when the parameters are built, not in the constructor, so edits
		// made to the same object after construction are still sent.
		params.add(new BasicNameValuePair("carpoolDemandJson", JsonUtil.toJsonString(demand)));
		
	}

}
