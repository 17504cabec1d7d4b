/*
 * Reads the "deviceInstId" value from an OK answer to the device registration call.
 */
package com.zenvetix.tonglou.network.login;

import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.Map;

public class AddDeviceResponse extends AbstractResponse {

	/**
	 * Stays null unless the status is OK; it holds the server's "deviceInstId", not an id made on
	 * the device.
	 */
	String deviceIdFromServer; // here it is deviceInstId
	
	public AddDeviceResponse(HttpResponse response) {
		super(response);
		if (response.isStatusOK()) {
			Map<String, String> responseMap = JsonUtil.fromJsonStringToMap(
					response.getResponseString(), String.class, String.class);
			// The body is parsed as a map of strings, so the id comes back as text, and a missing
			// key gives null.
			deviceIdFromServer = responseMap.get("deviceInstId");
		}
	}
	
	public String getDeviceIdFromServer() {
		return deviceIdFromServer;
	}
}
