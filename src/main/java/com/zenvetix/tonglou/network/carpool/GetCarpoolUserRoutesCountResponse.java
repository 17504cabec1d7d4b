/*
 * Wraps the route-count reply, parsing a JSON object body into one route-count bean.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolUserRoutesCount;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCarpoolUserRoutesCountResponse extends AbstractResponse {

	private CarpoolUserRoutesCount userRoute;
	public GetCarpoolUserRoutesCountResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// userRoute is set only for a non-null response whose status is OK, and otherwise
		// getUserRoute returns null.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				userRoute = JsonUtil.fromJsonString(httpResponse.getResponseString(), CarpoolUserRoutesCount.class);
			}
		}
	}
	
	public CarpoolUserRoutesCount getUserRoute() {
		return userRoute;
	}

}
