/*
 * Wraps the invitation reply, parsing a JSON object body into a single invitation bean when the
 * status is OK.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolInvitationBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetCarpoolInvitationResponse extends AbstractResponse {

	private CarpoolInvitationBean carpoolInvitation;
	public GetCarpoolInvitationResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// Any exception from the status check or the parsing is caught and printed, leaving
		// carpoolInvitation null instead of failing the constructor.
		try {
			if (httpResponse.isStatusOK()) {
				carpoolInvitation = JsonUtil.fromJsonString(httpResponse.getResponseString(), CarpoolInvitationBean.class);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public CarpoolInvitationBean getCarpoolInvitation() {
		return carpoolInvitation;
	}
	
}
