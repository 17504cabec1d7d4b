/*
 * Describes one API call for Action: its URL, cache policy, cache key and parameters. By default
 * the URL is the configured app base URL followed by the subclass's sub-URL, and the cache key is
 * that URL alone. getParams builds the shared parameters (token, location, client version, device
 * id) and then lets the subclass append its own.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;
import android.location.Location;

import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.location.LocationManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpRequest {

	protected Context context;
	/**
	 * Subclasses such as DownloadImageRequest change this in their constructor, and callers can
	 * change it through setCachePolicy.
	 */
	protected int cachePolicy = CACHE_POLICY_NO_CACHE;

	/**
	 * Policies read by Action: 0 never touches the cache; 1 reads the cache before the network and
	 * stores fresh bodies; 2 always tries the network, stores fresh bodies and uses the cache only
	 * when the request throws.
	 */
	public static final int CACHE_POLICY_NO_CACHE = 0;
	public static final int CACHE_POLICY_LOCAL_CACHE_PREFERRED = 1;
	public static final int CACHE_POLICY_NETWORK_RESPONSE_PREFERRED = 2;

	public HttpRequest(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	protected String getUrl() {
		return getBaseUrl();
	}

	/**
	 * The key excludes the parameters, so requests to the same URL with different parameters share
	 * one cache entry.
	 */
	public String getCacheKey() {
		return getUrl();
	}

	protected String getBaseUrl() {
		return ServerConfigManager.getInstance().getServer(context)
				.getAppBaseUrl()
				+ getSubUrl();
	}

	public abstract String getSubUrl();

	protected abstract void prepareParames(ArrayList<NameValuePair> params);

	/**
	 * Subclasses return false to leave the token out of the parameters.
	 */
	protected boolean needToken(){
		return true;
	}
	
	/**
	 * Builds a new list on each call, in this order: token, location, version, device id, then the
	 * subclass's own parameters. A name repeated by a subclass is sent twice.
	 */
	final ArrayList<NameValuePair> getParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String ssoToken = ContextManager.getInstance().getSsoToken();
		if (ssoToken != null && needToken())
			params.add(new BasicNameValuePair("ssoToken", ssoToken));

		Location location = LocationManager.getInstance().getLastAvaiableLocation();
		// The location fields are left out when no location is known.
		if (location != null) {
			params.add(new BasicNameValuePair("lat", String.valueOf(location
					.getLatitude())));
			params.add(new BasicNameValuePair("lon", String.valueOf(location
					.getLongitude())));
			params.add(new BasicNameValuePair("accuracy", String.valueOf(location
					.getAccuracy())));
		}
		params.add(new BasicNameValuePair("clientVer", DeviceInfo.getInstance()
				.getAppVersionName(context)));

		String deviceId = DeviceInfo.getInstance().getDeviceIdFromServer(context);
		if (deviceId != null)
			params.add(new BasicNameValuePair("deviceId", deviceId));

		prepareParames(params);
		return params;
	}

}
