/*
 * Base for form posts, which Action sends with their parameters as a UTF-8 URL-encoded body.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;

public abstract class HttpPostRequest extends HttpRequest {

	public HttpPostRequest(Context context){
		super(context);
	}

	/**
	 * Sent as the Content-Type header; the binary subclass overrides it.
	 */
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

}
