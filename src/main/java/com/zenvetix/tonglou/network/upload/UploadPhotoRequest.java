/*
 * Uploads raw photo bytes as a binary POST to the photo upload path. The constructor passes the
 * bytes to the base class and keeps the caller's file name, which goes out as the pid parameter.
 */
package com.zenvetix.tonglou.network.upload;

import android.content.Context;

import com.zenvetix.tonglou.network.BinaryHttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadPhotoRequest extends BinaryHttpPostRequest {

	String fileName;

	public UploadPhotoRequest(Context context, String fileName, byte[] data) {
		super(context, data);
		this.fileName = fileName;
	}

	@Override
	public String getSubUrl() {
		return "/photo/upload";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The file name is sent as given, with no check for null or empty.
		params.add(new BasicNameValuePair("pid", fileName));

	}

}
