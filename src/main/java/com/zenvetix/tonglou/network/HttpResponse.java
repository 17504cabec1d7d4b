/*
 * Holds the outcome of one request: a status, which is either the server's HTTP code or an app
 * code such as 1000 for a local failure, and the raw body bytes. The setters are package-private,
 * so only the network package fills them.
 */
package com.zenvetix.tonglou.network;

public class HttpResponse {

	public static final int STATUS_OK = 200;
	public static final int STATUS_TOKEN_EXPIRE = 406;
	public static final int STATUS_INVALID_TOKEN = 405;
	public static final int STATUS_UNKNOWN_ERROR = 1000;	
	public static final int STATUS_DEPENDENT_REQUEST_FAIL = 1001;
	public static final int STATUS_BAD_SIGNATURE = 407;
	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_LOGIN_FROM_OTHER_DEVICE = 433;
	public static final int STATUS_ZONE_ACCESS_DENIED = 430;
	public static final int STATUS_ILLEGAL_ARGUMENTS = 408;

	/**
	 * Stays 0 if the request could not be built.
	 */
	protected int status;

	protected byte[] response;

	public int getStatus() {
		return status;
	}
	
	/**
	 * True only for 200, which is also the status given to cached bodies.
	 */
	public boolean isStatusOK(){
		return status == STATUS_OK;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public byte[] getResponse() {
		return response;
	}
	
	/**
	 * Decodes the body as UTF-8 and returns null if decoding throws.
	 */
	public String getResponseString() {
		String msg = null;
		try {
			msg = new String(response, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	void setResponse(byte[] response) {
		this.response = response;
	}

}
