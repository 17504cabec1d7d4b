/*
 * Parses a reply body as a JSON list of carpool orders, only when the status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class QueryOrdersResponse extends AbstractResponse {

	List<CarpoolOrderBean> orders;
	
	public QueryOrdersResponse(HttpResponse response) {
		super(response);
		// Any other status leaves orders null, so getOrders may return null.
		if(response.getStatus() == HttpResponse.STATUS_OK)
			orders = JsonUtil.fromJsonStringToList(this.getResponseString(),CarpoolOrderBean.class);
	}

	public List<CarpoolOrderBean> getOrders() {
		return orders;
	}
	
	
}
