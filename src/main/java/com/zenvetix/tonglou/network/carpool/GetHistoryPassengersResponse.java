/*
 * Wraps the passenger reply, whose body is a JSON array of user ids and not full user records.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetHistoryPassengersResponse extends AbstractResponse {


	private List<Long> passengerUserIds;
	public GetHistoryPassengersResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// Each array element becomes a Long; on a null response or a status other than OK the list
		// stays null.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				passengerUserIds = JsonUtil.fromJsonStringToList(httpResponse.getResponseString(), Long.class);
			} 
		}
	}
	
	public List<Long> getPassengers() {
		return passengerUserIds;
	}

}
