/*
 * Base for requests that Action sends as GET with every parameter in the query string.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;

public abstract class HttpGetRequest extends HttpRequest {

	public HttpGetRequest(Context context){
		super(context);
	}
}
