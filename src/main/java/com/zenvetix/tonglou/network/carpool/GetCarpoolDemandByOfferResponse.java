/*
 * Wraps the reply to the matched-demand query, turning a JSON array body into a list of demand
 * beans.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetCarpoolDemandByOfferResponse extends AbstractResponse {

	private List<CarpoolDemandBean> demands;
	public GetCarpoolDemandByOfferResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// The list stays null when the response is null or its status is not STATUS_OK, so callers
		// must check getDemands for null before use.
		if (httpResponse != null) {
			if (httpResponse.getStatus() == HttpResponse.STATUS_OK) {
				demands = JsonUtil.fromJsonStringToList(httpResponse.getResponseString(), CarpoolDemandBean.class);
			} 
		}
	}
	
	public List<CarpoolDemandBean> getDemands() {
		return demands;
	}

}
