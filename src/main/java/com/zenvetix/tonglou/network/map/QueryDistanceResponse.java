/*
 * Turns the body of a successful distance query into a map from string keys to double distances,
 * leaving the map null on any other status.
 */
package com.zenvetix.tonglou.network.map;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.Map;

public class QueryDistanceResponse extends AbstractResponse {
	private Map<String,Double> distanceMap;
	
	public QueryDistanceResponse(HttpResponse resp) {
		super(resp);
		if(resp.isStatusOK()){
			   distanceMap=JsonUtil.fromJsonStringToMap(this.getResponseString(), String.class,Double.class);
		}
	}

	/**
	 * Null unless the response status was OK.
	 */
	public Map<String, Double> getDistanceMap() {
		return distanceMap;
	}

}
