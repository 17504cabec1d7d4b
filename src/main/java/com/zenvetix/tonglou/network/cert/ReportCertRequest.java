/*
 * Posts a certification address for a zone. prepareParames flattens the zone's city, county,
 * street and name, plus an optional custom address, into one comma-separated string. It sends that
 * string with the zone id, real name and zip code, and adds floor, room and extra address only
 * when they are non-empty.
 */
package com.zenvetix.tonglou.network.cert;

import android.content.Context;

import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.network.HttpPostRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportCertRequest extends HttpPostRequest {

	CertAddress address;
	
	public ReportCertRequest(Context context, CertAddress address) {
		super(context);
		this.address = address;
	}

	@Override
	public String getSubUrl() {
		return "/zone/reportCertAddress";
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {
		// The address and its zone must not be null, because getZone() is dereferenced with no
		// check. The full city name is preferred; otherwise a non-empty short city gets the 市
		// suffix, so city "X" becomes "X市".
		StringBuilder sb = new StringBuilder();
		if (address.getZone().getFullCityName() != null) {
			sb.append(address.getZone().getFullCityName());
		} else if (address.getZone().getCity() != null && address.getZone().getCity().length() > 0) {
			sb.append(address.getZone().getCity()).append("市");
		}
		if (address.getZone().getCounty() != null) {
			sb.append(address.getZone().getCounty());
		}
		// City, county and street are joined with no separator, and only the name and custom
		// address get commas: full city A, county B, address C, name D and custom E give
		// "ABC,D,E".
		sb.append(address.getZone().getAddress());
		sb.append(",").append(address.getZone().getName());
		if (address.getCustomAddress() != null) {
			sb.append(",").append(address.getCustomAddress());
		}
		
		params.add(new BasicNameValuePair("zoneId", address.getZone().getZoneId()));
		params.add(new BasicNameValuePair("realName", address.getRealName()));
		params.add(new BasicNameValuePair("zipcode", address.getZipcode()));
		params.add(new BasicNameValuePair("address", sb.toString()));
		
		// Optional fields that are null or zero-length are left out entirely rather than sent as
		// empty values.
		if (address.getFloor() != null && address.getFloor().length() > 0) {
			params.add(new BasicNameValuePair("floor", address.getFloor()));
		}
		if (address.getRoom() != null && address.getRoom().length() > 0) {
			params.add(new BasicNameValuePair("room", address.getRoom()));
		}
		if (address.getExtraAddress() != null && address.getExtraAddress().length() > 0) {
			params.add(new BasicNameValuePair("extraAddress", address.getExtraAddress()));
		}
	}

}
