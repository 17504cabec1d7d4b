/*
 * Base for typed response wrappers: it keeps the raw HttpResponse and gives subclasses its body
 * decoded as UTF-8 text.
 */
package com.zenvetix.tonglou.network;

import java.io.UnsupportedEncodingException;

public class AbstractResponse {

	protected HttpResponse httpResponse;

	public AbstractResponse(HttpResponse response) {
		httpResponse = response;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	/**
	 * Returns null if the UTF-8 conversion throws an UnsupportedEncodingException.
	 */
	protected String getResponseString() {
		byte[] resBytes = httpResponse.getResponse();
		String msg = null;
		try {
			msg = new String(resBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
