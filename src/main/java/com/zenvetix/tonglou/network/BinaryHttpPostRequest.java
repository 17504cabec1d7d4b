/*
 * Request whose body is a raw byte array; Action sends it as a POST with its parameters in the
 * query string and three-minute timeouts.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;

public abstract class BinaryHttpPostRequest extends HttpPostRequest {

	protected byte[] data;

	public BinaryHttpPostRequest(Context context, byte[] data) {
		super(context);
		this.data = data;
	}

	public String getContentType() {
		return "multipart/form-data";
	}

	
}
