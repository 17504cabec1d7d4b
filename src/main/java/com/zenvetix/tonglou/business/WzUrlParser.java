/*
 * Routes a URL string to an app action: strings starting with the custom scheme are parsed as
 * local commands, App Store links are refused, and anything else opens in the in-app web view.
 * parseUrl is the entry point and hands scheme URLs to parseWzProtocolUrl. That method requires
 * the scheme and host to match case-insensitively, then picks an action from the path and reads
 * its arguments from decoded query parameters. The boolean result tells the caller whether the URL
 * was taken.
 */
package com.zenvetix.tonglou.business;

import android.app.Activity;
import android.net.Uri;

import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.share.ShareManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.util.FlowUtil;

public class WzUrlParser {

	/**
	 * Matched case-sensitively as a prefix in parseUrl but case-insensitively against the parsed
	 * scheme in parseWzProtocolUrl.
	 */
	public static final String WZ_PROTOCAL_SCHEME = "wz";
	/**
	 * Host that a scheme URL must carry for any action to run; any other host makes
	 * parseWzProtocolUrl return false.
	 */
	public static final String WZ_PROTOCAL_LOCAL = "local";

	private static final String WZ_PROTOCAL_ACTION_FRIEND_INVITE = "/friendInvite";
	private static final String WZ_PROTOCAL_ACTION_CERT_FILL_ADDRESS = "/cert/fillAddress";
	private static final String WZ_PROTOCAL_NEW_WEB_PAGE = "/newWebPage";
	private static final String WZ_PROTOCAL_CLOSE_WEB = "/closeWebView";
	private static final String WZ_PROTOCAL_BACK = "/back";
	private static final String WZ_PROTOCAL_PICK_PASSENGER_ADDRESS = "/pickPassengerAddress";
	private static final String WZ_PROTOCAL_SHARE = "/share";
	private static final String WZ_PROTOCAL_WEB_BROWSER = "/webBrowser";
	private static final String WZ_PROTOCAL_FEEDBACK = "/feedback";
	private static final String WZ_PROTOCAL_ADD_ALIPAY = "/addAliPay";

	private static final String WZ_PROTOCAL_KEY_ACTIVITY_ID = "activityId";

	private static final String APP_STORE_PROTOCAL_SCHEME = "itms-appss";
	private static final String APP_STORE_HTTP_PREFIX = "http://itunes.apple.com/cn/app/";

	/**
	 * Returns false for null or blank input and for App Store links, true otherwise; for ordinary
	 * pages true only means the web view was started. titleForWeb reaches only that web view
	 * branch.
	 */
	public static final boolean parseUrl(Activity activity, String url,
			String titleForWeb) {
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		boolean result = true;
		// Case-sensitive prefix test: an uppercase scheme skips this branch and opens in the web
		// view, while a longer scheme that begins with the same letters enters it and is then
		// rejected by the exact scheme check.
		if (url.startsWith(WZ_PROTOCAL_SCHEME)) {
			result = parseWzProtocolUrl(activity, url);
		} else if (url.startsWith(APP_STORE_PROTOCAL_SCHEME)
				|| url.startsWith(APP_STORE_HTTP_PREFIX)) {
			// App Store links are not handled
			result = false;
		} else {
			FlowUtil.startWebView(activity, url, titleForWeb);
		}
		return result;
	}

	/**
	 * Returns true as soon as scheme and host match, even when the path is null or names no known
	 * action, so a local URL with path /unknown reports handled yet does nothing.
	 */
	public static final boolean parseWzProtocolUrl(Activity activity, String urlString) {
		boolean isProcessed = false;
		if (urlString == null || urlString.trim().length() == 0) {
			return isProcessed;
		}
		Uri uri = Uri.parse(urlString);
		String scheme = uri.getScheme();
		if (!WZ_PROTOCAL_SCHEME.equalsIgnoreCase(scheme)) {
			return isProcessed;
		} else if (!WZ_PROTOCAL_LOCAL.equalsIgnoreCase(uri.getHost())) {
			return isProcessed;
		}
		isProcessed = true;
		String path = uri.getPath();
		if (path != null) {
			if (path.equals(WZ_PROTOCAL_ACTION_FRIEND_INVITE)) {
				String activityId = uri
						.getQueryParameter(WZ_PROTOCAL_KEY_ACTIVITY_ID);
				FlowUtil.startContacts(activity, activityId);
			} else if (path.equals(WZ_PROTOCAL_ACTION_CERT_FILL_ADDRESS)) {
				Logger.logEvent("WZ_E20_VERIFY_WRITE_ADDRESS", activity);
				FlowUtil.startCertFillAddress(activity);
			} else if (path.equals(WZ_PROTOCAL_NEW_WEB_PAGE)) {
				// url1 takes precedence: when present, url1 and title1 are used even if url is
				// also given; otherwise url opens with an empty title and is skipped when missing
				// or empty.
				if (uri.getQueryParameter("url1") == null) {
					String urlNext = uri.getQueryParameter("url");
					if (urlNext != null && urlNext.length() > 0) {
						FlowUtil.startWebView(activity, urlNext, "");
					}
				} else {
					String urlNext1 = uri.getQueryParameter("url1");
					String titleNext1 = uri.getQueryParameter("title1");
					FlowUtil.startWebView(activity, urlNext1, titleNext1);
				}
			} else if (path.equals(WZ_PROTOCAL_CLOSE_WEB)) {
				activity.finish();
			} else if (path.equals(WZ_PROTOCAL_SHARE)) {
				// Each share field comes straight from the decoded query; an absent parameter
				// leaves null in the ShareObject.
				String content = uri.getQueryParameter("content");
				String defaultContent = uri.getQueryParameter("defaultContent");
				String image = uri.getQueryParameter("image");
				String title = uri.getQueryParameter("title");
				String url = uri.getQueryParameter("url");
				String sinaTitle = uri.getQueryParameter("sinaTitle");
				String sinaDesc = uri.getQueryParameter("sinaDesc");
				ShareObject so = new ShareObject();
				so.setContent(content);
				so.setDefaultContent(defaultContent);
				so.setImage(image);
				so.setTitle(title);
				so.setUrl(url);
				so.setSinaTitle(sinaTitle);
				so.setSinaDesc(sinaDesc);
				Logger.logEvent("WZ_E20_SHARE_MENU", activity);
				ShareManager.getInstance().share(activity, so, 19, null);
			} else if (path.equals(WZ_PROTOCAL_WEB_BROWSER)) {
				String url1 = uri.getQueryParameter("url");
				// Without a url parameter nothing opens, but the method still returns true.
				if (url1 != null) {
					FlowUtil.startBrowser(activity, url1);
				}
			} else if (path.equals(WZ_PROTOCAL_FEEDBACK)) {
				String type = uri.getQueryParameter("type");
				String title = uri.getQueryParameter("title");
				String placehold = uri.getQueryParameter("placeholder");
				FlowUtil.startFeedback(activity, type, title, placehold);
			} else if (path.equals(WZ_PROTOCAL_BACK)) {
				// Same effect as closeWebView: both paths only finish the calling activity.
				activity.finish();
			}
		}
		return isProcessed;
	}
}
