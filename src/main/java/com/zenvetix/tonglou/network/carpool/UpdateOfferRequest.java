/*
 * Posts an edited carpool offer to the update-offer path, with the bean serialized to JSON in a
 * single form field named offer.
 */
package com.zenvetix.tonglou.network.carpool;

import android.content.Context;

import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.network.HttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateOfferRequest extends HttpPostRequest {

	CarpoolOfferBean offer;
	public UpdateOfferRequest(Context context, CarpoolOfferBean offer) {
		super(context);
		this.offer = offer;
	}

	@Override
	public String getSubUrl() {
		return "/carpool/updateOffer";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The JSON is produced at this point, so it holds the bean's fields as they are now, not
		// as they were at construction.
		params.add(new BasicNameValuePair("offer", JsonUtil.toJsonString(offer)));
	}

}
