/*
 * Wraps the single-demand reply, parsing a JSON object body into one demand bean.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetDemandResponse extends AbstractResponse {

	private CarpoolDemandBean demand;
	public GetDemandResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// demand is filled only for a non-null response with an OK status, so getDemand may return
		// null.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				demand = JsonUtil.fromJsonString(httpResponse.getResponseString(), CarpoolDemandBean.class);
			}
		}
	}

	public CarpoolDemandBean getDemand() {
		return demand;
	}
	
	
}
