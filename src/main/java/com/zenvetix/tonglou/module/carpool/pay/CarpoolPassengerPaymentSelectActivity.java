package com.zenvetix.tonglou.module.carpool.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.webview.WebViewActivity;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.cache.SimpleCache;

/**
 * For passenger to bind alipay
 */
public class CarpoolPassengerPaymentSelectActivity extends WebViewActivity {

	public static final String KEY_B_FORCE_SELECT = "KEY_B_FORCE_SELECT";

	private static final String KEY_IGNORE_TIMES = "KEY_IGNORE_TIMES";

	private static final String WZ_PROTOCAL_ADD_ALIPAY = "/addAliPay";
	private static final String WZ_PROTOCAL_IGNORE_PAYMENT = "/ignorePayment";

	private static final int REQUEST_CODE_ALIPAY = 10001;

	@Override
	protected void calculateWebUrl() {
		String url = SystemConfigManager.getInstance().getPassengerBindAlipayPageUrl();
		// Absolute http or https URLs and values beginning with "<" are kept; any other value is
		// joined to the server website before getFixedUrl.
		if (!url.trim().startsWith("<") && !url.startsWith("http://") && !url.startsWith("https://")) {
			String website = ServerConfigManager.getInstance().getServer(this).getWebsite();
			url = website + url;
		}
		url = getFixedUrl(url);
		webUrl = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int ignoreTimes = SimpleCache.getInstance().getInt(KEY_IGNORE_TIMES, 0);
		// The force flag always shows the page; otherwise three recorded ignores or an existing
		// Alipay account end the screen with RESULT_OK right after creation.
		if (!getIntent().getBooleanExtra(KEY_B_FORCE_SELECT, false)
				&& (ignoreTimes >= 3 || ContextManager.getInstance().isCurrentUserHasAlipayCount())) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK from the check-in request closes this screen; other request codes go
			// to the superclass.
			if (requestCode == REQUEST_CODE_ALIPAY) {
				setResult(RESULT_OK);
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onAlipayClicked(View view) {
		FlowUtil.startCarpoolAlipayCheckIn(getActivity(), REQUEST_CODE_ALIPAY, AlipayCheckInActivity.MODE_PASSENGER);
	}

	public void onIgnoreButtonClicked(View view) {
		int ignoreTimes = SimpleCache.getInstance().getInt(KEY_IGNORE_TIMES, 0);
		// Each ignore adds one to the count and saves it asynchronously before the screen returns
		// RESULT_OK.
		SimpleCache.getInstance().putInt(KEY_IGNORE_TIMES, ignoreTimes + 1);
		SimpleCache.getInstance().saveAsync();

		setResult(RESULT_OK);
		finish();
		Logger.logEvent("WZ_E20_CARPOOL_DEMAND_NOT_ADD_ALIPAY", this);
	}

	@Override
	protected boolean handleUrlRedirection(WebView view, String urlString) {
		if (urlString.startsWith("wz:")) {
			Uri uri = Uri.parse(urlString);
			String scheme = uri.getScheme();
			if ("wz".equalsIgnoreCase(scheme) && "local".equalsIgnoreCase(uri.getHost())) {
				String path = uri.getPath();
				if (path != null) {
					if (path.equals(WZ_PROTOCAL_ADD_ALIPAY)) {
						onAlipayClicked(null);
					} else if (path.equals(WZ_PROTOCAL_IGNORE_PAYMENT)) {
						onIgnoreButtonClicked(null);
					}
				}
				return true;
			}
		}
		return super.handleUrlRedirection(view, urlString);
	}
}
