/*
 * Wraps the line configuration reply, parsing the JSON body into one line-types bean.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolLineTypesBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCarpoolLineResponse extends AbstractResponse {

	private CarpoolLineTypesBean lines;
	public GetCarpoolLineResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// lines stays null for a null response or any status other than OK, so getLines can return
		// null.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				lines = JsonUtil.fromJsonString(httpResponse.getResponseString(), CarpoolLineTypesBean.class);
			}
		}
	}

	public CarpoolLineTypesBean getLines() {
		return lines;
	}
	
}
