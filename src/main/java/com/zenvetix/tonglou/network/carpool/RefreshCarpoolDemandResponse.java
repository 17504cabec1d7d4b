/*
 * Parses a reply body into the refreshed demand bean, only when the status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class RefreshCarpoolDemandResponse extends AbstractResponse {

	private CarpoolDemandBean demand;
	
	public RefreshCarpoolDemandResponse(HttpResponse response) {
		super(response);
		
		// Any exception thrown while parsing is printed and swallowed, so getDemand then returns
		// null.
		try {
			if (response.isStatusOK())
				demand = JsonUtil.fromJsonString(response.getResponseString(), CarpoolDemandBean.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public CarpoolDemandBean getDemand() {
		return demand;
	}
}
