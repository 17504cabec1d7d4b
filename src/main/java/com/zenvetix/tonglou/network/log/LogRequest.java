/*
 * Builds a binary POST of log records to "/log/batch" and declares the body as "application/json".
 */
package com.zenvetix.tonglou.network.log;

import android.content.Context;

import com.zenvetix.tonglou.business.log.LogData;
import com.zenvetix.tonglou.network.BinaryHttpPostRequest;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LogRequest extends BinaryHttpPostRequest {

	
	/**
	 * Serializes the LogData array to JSON and encodes it as UTF-8 bytes into the inherited data
	 * field; super gets null because the try/catch that builds the bytes can't come before the
	 * super call.
	 */
	public LogRequest(Context context, LogData[] logs) {
		super(context, null);
		try {
			data = JsonUtil.toJsonString(logs).getBytes("utf-8");
		} catch (Exception e) {
			// On any failure the stack trace is printed and data is not assigned here.
			e.printStackTrace();
		}
	}

	/**
	 * Sends bytes the caller has already encoded, exactly as given.
	 */
	public LogRequest(Context context, byte[] data) {
		super(context, data);
	}

	@Override
	public String getSubUrl() {
		return "/log/batch";
	}
	
	@Override
	public String getContentType(){
		return "application/json";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		
	}
}
