/*
 * Reads a reply body as a JSON list of passenger user ids, parsing it only when the status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetSameWayPassengersResponse extends AbstractResponse {

	private List<Long> passengerUserIds;

	public GetSameWayPassengersResponse(HttpResponse response) {
		super(response);

		// With a null response or any status other than OK, the list stays unassigned, so
		// getPassengers returns null and callers must check for it.
		if (response != null && response.isStatusOK()) {
			passengerUserIds = JsonUtil.fromJsonStringToList(response.getResponseString(), Long.class);
		}
	}

	public List<Long> getPassengers() {
		return passengerUserIds;
	}

}
