/*
 * Builds image download URLs on the media server and marks them for local-cache-first fetching.
 * The cache key is this URL without the query parameters Action appends, so a repeated download of
 * the same image and size is served from UrlCacheManager.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;

import com.zenvetix.tonglou.business.ServerConfigManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DownloadImageRequest extends HttpGetRequest{
	
	public DownloadImageRequest(Context context, String imageId) {
		super(context);
		cachePolicy = CACHE_POLICY_LOCAL_CACHE_PREFERRED;
		
		StringBuffer sb = new StringBuffer();
		String serverUrl = ServerConfigManager.getInstance().getServer(context).getMediaServerUrl();
		sb.append(serverUrl).append("/usr-").append(imageId);
		url = sb.toString();
	}
	
	/**
	 * Example: id "abc", width 100, height 80 and centralClip true give serverUrl +
	 * "/usr-abc/100/80/1".
	 */
	public DownloadImageRequest(Context context, String imageId, int width, int height, boolean centralClip) {
		super(context);
		cachePolicy = CACHE_POLICY_LOCAL_CACHE_PREFERRED;
		
		StringBuffer sb = new StringBuffer();
		String serverUrl = ServerConfigManager.getInstance().getServer(context).getMediaServerUrl();
		sb.append(serverUrl).append("/usr-").append(imageId).append("/").append(width).append("/").append(height);
		if(centralClip)
			sb.append("/1");
		url = sb.toString();
	}
	
	@Override
	public String getSubUrl() {
		return null;
	}

	String url;

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void prepareParames(ArrayList<NameValuePair> params) {}

}
