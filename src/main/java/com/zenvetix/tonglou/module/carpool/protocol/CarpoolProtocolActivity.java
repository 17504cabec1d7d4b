/*
 * Shows the carpool user agreement page in a web view. init closes the screen at once unless the
 * intent carries a non-blank params string. Otherwise it registers a "WzoneJSBridge" object whose
 * getCarpoolUserAgreement returns that string to the page's script. calculateWebUrl reads the page
 * address from system config and turns a relative value into an absolute one.
 */
package com.zenvetix.tonglou.module.carpool.protocol;

import android.webkit.JavascriptInterface;

import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.webview.WebViewActivity;
import com.zenvetix.tonglou.module.webview.WzoneJavascriptInterface4Activity;

public class CarpoolProtocolActivity extends WebViewActivity {
	public static final String KEY_O_CARPOOL_PROTOCOL_PARAMS = "KEY_O_CARPOOL_PROTOCOL_PARAMS";

	@Override
	protected void init() {
		final String protocalParams = getIntent().getStringExtra(
				KEY_O_CARPOOL_PROTOCOL_PARAMS);
		// A null, empty or whitespace-only extra ends the activity before the title or bridge is
		// set up.
		if (protocalParams == null || protocalParams.trim().length() == 0) {
			finish();
			return;
		}
		setTitle("同楼拼车用户协议");
		getWebView().addJavascriptInterface(
				new WzoneJavascriptInterface4Activity(this) {

					@SuppressWarnings("unused")
					@JavascriptInterface
					public String getCarpoolUserAgreement() {
						return protocalParams;
					}
				}, "WzoneJSBridge");

	}

	@Override
	protected void calculateWebUrl() {
		webUrl = SystemConfigManager.getInstance().getCarpoolAgreementPageUrl();
		// Values that start with "<" after trimming, and absolute http or https addresses, skip
		// the website prefix; any other value gets the server's website prepended. Every result
		// then passes through getFixedUrl.
		if (!webUrl.trim().startsWith("<")) {
			if (webUrl.startsWith("http://") || webUrl.startsWith("https://")) {
			} else {
				String website = ServerConfigManager.getInstance().getServer(
						this)
						.getWebsite();
				webUrl = website + webUrl;
			}
		}
		webUrl = getFixedUrl(webUrl);
	}

}
