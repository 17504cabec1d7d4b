/*
 * Builds the POST for "/identity/signUp": phone, nickname and sex are always sent, and five other
 * values are sent only when they are non-empty.
 */
package com.zenvetix.tonglou.network.login;

import android.content.Context;

import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpRequest extends HttpPostRequest {

	String phone;
	String nickname;
	int sex;
	String photo;
	String zoneId;
	String deviceJson;
	String homeZoneId;
	String officeZoneId;
	
	
	/**
	 * The argument order differs from the field order: homeZoneId and officeZoneId come before the
	 * device JSON, which is passed as deviceInfo and stored in deviceJson. All of these are
	 * Strings, so swapped arguments still compile without warning.
	 */
	public SignUpRequest(Context context, String phone, String nickname, int sex,
			String photo, String zoneId, String homeZoneId, String officeZoneId, String deviceInfo) {
		super(context);
		this.phone = phone;
		this.nickname = nickname;
		this.sex = sex;
		this.photo = photo;
		this.zoneId = zoneId;
		this.deviceJson = deviceInfo;
		this.homeZoneId = homeZoneId;
		this.officeZoneId = officeZoneId;
	}

	@Override
	public String getSubUrl() {
		return "/identity/signUp";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> parames) {
		parames.add(new BasicNameValuePair("phone", phone));
		parames.add(new BasicNameValuePair("nickname", nickname));
		// sex is sent as its decimal string, so 1 becomes "1".
		parames.add(new BasicNameValuePair("sex", sex + ""));
		// Each optional value is skipped when it is null or "", so the server never gets an empty
		// parameter for it.
		if (photo != null && photo.length() > 0)
			parames.add(new BasicNameValuePair("photo", photo));
		if (zoneId != null && zoneId.length() > 0)
			parames.add(new BasicNameValuePair("zoneId", zoneId));
		if (deviceJson != null && deviceJson.length() > 0)
			parames.add(new BasicNameValuePair("deviceJson", deviceJson));
		if (homeZoneId != null && homeZoneId.length() > 0)
			parames.add(new BasicNameValuePair("homeZoneId", homeZoneId));
		if (officeZoneId != null && officeZoneId.length() > 0)
			parames.add(new BasicNameValuePair("officeZoneId", officeZoneId));
	}
}
