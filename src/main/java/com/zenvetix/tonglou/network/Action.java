/*
 * Performs one HTTP exchange on the calling thread and reports the outcome to an optional
 * listener. When the request prefers the local cache, execute tries the cache first. It then
 * builds a GET or POST from the request's concrete type, sets timeouts and, where needed, a WAP
 * proxy, reads the body (unzipping gzip), and stores it in the cache according to the policy.
 * Finally it fills response and calls the listener. Token-related server codes instead post a
 * notification and return before response is set or the listener is called.
 */
package com.zenvetix.tonglou.network;

import android.content.Context;
import android.util.Log;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.util.HandsetUtil;
import com.zenvetix.tonglou.util.cache.UrlCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class Action {

	/**
	 * Size of each chunk read from the response stream.
	 */
	protected static final int MAX_READ_SIZE = 4096;

	/**
	 * Used for both the connect and the socket read timeout of every request except binary posts.
	 */
	protected static final int DEFAULT_TIMEOUT = 20 * 1000; // 20s

	protected HttpRequest request;

	protected HttpResponse response;

	/**
	 * May be null: the synchronous path in NetworkTask creates actions without a listener.
	 */
	protected IActionListener listener;

	Action(HttpRequest request, IActionListener listener) {
		this.request = request;
		this.listener = listener;
	}

	void actionFinished() {
		if (listener != null) {
			listener.networkFinished(request, response);
		}
	}

	void execute() {
		HttpResponse resp = new HttpResponse();
		InputStream is = null;
		String cacheKey = request.getCacheKey();
		int cachePolicy = request.getCachePolicy();

		// On a cache hit the caller gets status 200 and the stored bytes with no network call; on
		// a miss execution falls through to the network.
		if (cachePolicy == HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED) {
			byte[] r = UrlCacheManager.getInstance().get(cacheKey);
			if (r != null) {
				resp.setStatus(HttpResponse.STATUS_OK);
				resp.setResponse(r);
				this.response = resp;
				actionFinished();
				return;
			}
		}

		HttpUriRequest hr = null;
		// If the request cannot be built, the listener gets a response whose status is still the
		// int default 0 and whose body is null.
		try {
			hr = generateRequest();
		} catch (Exception e) {
			e.printStackTrace();
			this.response = resp;
			actionFinished();
			return;
		}

		DefaultHttpClient client = new DefaultHttpClient();
		// Binary uploads get 180000 ms (3*60*1000) for connect and read instead of the 20-second
		// default.
		if(request instanceof BinaryHttpPostRequest){
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 3*60*1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 3*60*1000);
		}
		else{
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					DEFAULT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(),
					DEFAULT_TIMEOUT);
		}

		Context context = request.getContext();
		// A proxy is used only on a WAP connection while Wi-Fi is off, and only if the proxy
		// string parses into exactly a host and a port; otherwise the request goes direct.
		if (HandsetUtil.isWapConnection(context)) {
			if (!HandsetUtil.isWiFiConnected(context)) {
				String proxyInfo = HandsetUtil.getWapProxy(context);
				String proxyInfos[] = HandsetUtil.parseHostAndPort(proxyInfo);
				if (proxyInfos != null && proxyInfos.length == 2) {
					HttpHost proxy = new HttpHost(proxyInfos[0],
							Integer.parseInt(proxyInfos[1]));
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
							proxy);
					Log.d("WZ", "connecting using proxy" + proxyInfo);
				}
				else{
					Log.e("WZ", "wap proxy setting is wrong.");
				}
			}
		}

		try {
			org.apache.http.HttpResponse httpResp = client.execute(hr);
			int code = httpResp.getStatusLine().getStatusCode();
			// The raw HTTP code becomes the status; for any code other than 200 the body stays
			// null.
			resp.setStatus(code);
			Log.d("WZ", "server response code " + code + "[request-" + request.getClass().getName());
			switch (code) {
			case 200:
				is = httpResp.getEntity().getContent();
				Header header = httpResp.getFirstHeader("Content-Encoding");
				// The stream is wrapped for gzip only when the Content-Encoding header mentions
				// gzip, ignoring case.
				if (header != null
						&& header.getValue().toLowerCase().contains("gzip"))
					is = new GZIPInputStream(is);
				byte[] temp = new byte[MAX_READ_SIZE];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len;
				// Reads until read returns -1 at end of stream (the loop also stops on 0).
				while ((len = is.read(temp)) > 0)
					bos.write(temp, 0, len);

				byte[] r = bos.toByteArray();

				// Both caching policies store the fresh body under the cache key; the no-cache
				// policy never writes it.
				switch (cachePolicy) {
				case HttpRequest.CACHE_POLICY_LOCAL_CACHE_PREFERRED:
				case HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED:
					UrlCacheManager.getInstance().put(cacheKey, r);
					break;
				default:
					break;
				}
				resp.setResponse(r);
				break;
			// token problems: notify and stop without reporting to the listener
			case HttpResponse.STATUS_TOKEN_EXPIRE:
				NotificationCenter.getInstance().postNotification(
					"NOTIFICATION_BAD_SSO_TOKEN", context);
				return;
			case HttpResponse.STATUS_INVALID_TOKEN:
				NotificationCenter.getInstance().postNotification(
				"NOTIFICATION_BAD_SSO_TOKEN", context);
				return;
			// These codes and any unlisted ones break out so the listener gets the code with a
			// null body.
			case HttpResponse.STATUS_UNKNOWN_ERROR:
				break;
			case HttpResponse.STATUS_DEPENDENT_REQUEST_FAIL:
				break;
			case HttpResponse.STATUS_BAD_SIGNATURE:
			case HttpResponse.STATUS_BAD_REQUEST:
				break;
			case HttpResponse.STATUS_LOGIN_FROM_OTHER_DEVICE:
				NotificationCenter.getInstance().postNotification(
						"NOTIFICATION_BAD_SSO_TOKEN", context);
				return;
			case HttpResponse.STATUS_ZONE_ACCESS_DENIED:
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// When the request throws, the network-preferred policy falls back to the cached copy
			// and reports it as 200. The local-preferred policy already missed the cache, so it
			// gets no second lookup.
			if (cachePolicy == HttpRequest.CACHE_POLICY_NETWORK_RESPONSE_PREFERRED) {
				byte[] r = UrlCacheManager.getInstance().get(cacheKey);
				if (r != null) {
					resp.setStatus(HttpResponse.STATUS_OK);
					resp.setResponse(r);
					this.response = resp;
					actionFinished();
					return;
				}
			}
			// Without a cached fallback, the caller sees status 1000 rather than an HTTP code.
			resp.setStatus(HttpResponse.STATUS_UNKNOWN_ERROR);
			e.printStackTrace();
		} finally {
			// The stream is closed on every path through the try block, including the early token
			// returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Normal completion: the listener sees either a 200 with a body or a status code with a
		// null body.
		this.response = resp;
		actionFinished();
	}

	/**
	 * Returns null if encoding throws.
	 */
	protected String getEncodedParameter(String parameter) {
		String ret = null;
		try {
			ret = URLEncoder.encode(parameter, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private String addSuffixToUrl(String url, ArrayList<NameValuePair> params) {
		for (int i = 0; i < params.size(); i++) {
			NameValuePair pair = params.get(i);
			String key = pair.getName();
			String value = getEncodedParameter(pair.getValue());
			if (url.indexOf('?') < 0)
				url = url + "?" + key + "=" + value;
			else
				url = url + "&" + key + "=" + value;
		}
		return url;
	}

	/**
	 * Order of checks matters: GeneralHttpGetRequest extends HttpGetRequest and
	 * BinaryHttpPostRequest extends HttpPostRequest, so the more specific type is tested first.
	 * Any other type is cast to HttpPostRequest; if that cast fails, execute catches the exception
	 * as a build failure.
	 */
	private HttpUriRequest generateRequest() {
		HttpUriRequest hr = null;
		String url = request.getUrl();
		// A general GET sends its URL unchanged, without the common parameters.
		if (request instanceof GeneralHttpGetRequest) {
			hr = new HttpGet(url);
			hr.addHeader("Accept-Encoding", "gzip");
		} else if (request instanceof HttpGetRequest) {
			ArrayList<NameValuePair> params = request.getParams();
			url = addSuffixToUrl(url, params);
			hr = new HttpGet(url);
			hr.addHeader("Accept-Encoding", "gzip");		
		} else if (request instanceof BinaryHttpPostRequest) {
			ArrayList<NameValuePair> params = request.getParams();
			// The body carries the raw bytes, so the parameters go into the query string instead.
			url = addSuffixToUrl(url, params);
			BinaryHttpPostRequest postreq = (BinaryHttpPostRequest) request;
			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", postreq.getContentType());
			httppost.addHeader("Accept-Encoding", "gzip");		
			ByteArrayEntity entity = new ByteArrayEntity(postreq.data);
			hr = httppost;
			httppost.setEntity(entity);
		} else {
			HttpPostRequest postreq = (HttpPostRequest) request;
			ArrayList<NameValuePair> params = request.getParams();
			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", postreq.getContentType());
			httppost.addHeader("Accept-Encoding", "gzip");	
			try {
				// Form posts send the parameters as a UTF-8 URL-encoded body; if that encoding
				// throws, the post goes out with no body.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				httppost.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			hr = httppost;
		}
		return hr;
	}
}
