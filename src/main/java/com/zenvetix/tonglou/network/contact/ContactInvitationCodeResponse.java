/*
 * Reads the invitation text from a 200 answer, taking the "message" key of the JSON object parsed
 * as a string-to-string map.
 */
package com.zenvetix.tonglou.network.contact;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.Map;

import org.apache.http.HttpStatus;

public class ContactInvitationCodeResponse extends AbstractResponse {

	private String invitationCode;
	
	public ContactInvitationCodeResponse(HttpResponse response) {
		super(response);
		if(response.getStatus() == HttpStatus.SC_OK){
			Map<String, String> result = JsonUtil.fromJsonStringToMap(response.getResponseString(), 
						String.class, String.class);
			if(result != null){
				// A missing "message" key gives null, the same result as a non-200 status or a
				// failed parse.
				invitationCode = result.get("message");
			}
		}
	}

	/**
	 * Returns the "message" value stored in invitationCode; it is null unless a 200 body held that
	 * key.
	 */
	public String getInvitationDesc() {
		return invitationCode;
	}
}
