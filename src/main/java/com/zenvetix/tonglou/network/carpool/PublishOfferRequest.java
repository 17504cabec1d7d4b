/*
 * Builds a POST request that publishes a carpool offer, sending the whole bean serialized to JSON
 * in a single form field.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishOfferRequest extends HttpPostRequest {

	CarpoolOfferBean offer;
	
	public PublishOfferRequest(Context context, CarpoolOfferBean offer) {
		super(context);
		this.offer = offer;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/publishOffer";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The offer travels as one value named offer holding its JSON, so any change to the bean's
		// fields changes what the server receives.
		params.add(new BasicNameValuePair("offer", JsonUtil.toJsonString(offer)));
	}

}
