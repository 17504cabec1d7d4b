/*
 * Reads a price from a JSON object reply, leaving it at 0 when the status is not OK or the reply
 * has no price key.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.Map;

public class QueryCarpoolPriceResponse extends AbstractResponse {

	private double price; 
	
	public QueryCarpoolPriceResponse(HttpResponse response) {
		super(response);
		
		if(response.getStatus() == HttpResponse.STATUS_OK){
			// The body is parsed as a map from string to double, and only the price entry is used.
			Map<String,Double> obj = JsonUtil.fromJsonStringToMap(this.getResponseString(),String.class,Double.class);
			// The null check avoids unboxing a missing price, which would throw; price then stays
			// 0.
			if(obj.get("price") != null)
				this.price = obj.get("price");
		}
			
	}

	public double getPrice() {
		return price;
	}
	
	
}
