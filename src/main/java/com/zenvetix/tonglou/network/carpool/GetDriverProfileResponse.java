/*
 * Wraps the driver profile reply, parsing a JSON object body into one profile bean that
 * getDriverProfile returns.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetDriverProfileResponse extends AbstractResponse {

	private DriverProfileBean bean;
	public GetDriverProfileResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// For a null response or a status other than OK the bean stays null.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				bean = JsonUtil.fromJsonString(httpResponse.getResponseString(), DriverProfileBean.class);
			}
			
		}
	}

	public DriverProfileBean getDriverProfile() {
		return bean;
	}
	
}
