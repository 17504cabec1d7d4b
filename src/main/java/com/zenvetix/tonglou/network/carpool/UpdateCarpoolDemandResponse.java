/*
 * Parses a successful reply's body into a carpool demand bean; unlike the order and offer
 * responses, any exception while parsing is caught and printed, and the demand stays null.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class UpdateCarpoolDemandResponse extends AbstractResponse{
	private CarpoolDemandBean demand;
	
	public UpdateCarpoolDemandResponse(HttpResponse response){
		super(response);
		try{
			if(response.isStatusOK()){
				demand = JsonUtil.fromJsonString(response.getResponseString(), CarpoolDemandBean.class);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Null when the status was not OK or when parsing threw.
	 */
	public CarpoolDemandBean getDemand(){
		return demand;
	}
}
