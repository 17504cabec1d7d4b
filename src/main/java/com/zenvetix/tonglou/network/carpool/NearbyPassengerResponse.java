/*
 * Parses a reply body as a JSON list of carpool demands, without a status check before parsing.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class NearbyPassengerResponse extends AbstractResponse {
	private List<CarpoolDemandBean> demands;

	public NearbyPassengerResponse(HttpResponse response) {
		super(response);
		// Any exception during parsing is printed and swallowed, leaving demands null, so
		// getCarpoolDemands callers must handle null.
		try {
			demands = JsonUtil.fromJsonStringToList(
					response.getResponseString(), CarpoolDemandBean.class);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public List<CarpoolDemandBean> getCarpoolDemands() {
		return demands;
	}
}
