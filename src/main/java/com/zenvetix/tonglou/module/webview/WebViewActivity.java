/*
 * Shows a web page or an inline HTML string in a WebView, with one action-bar button that either
 * reloads the page or shares it. onCreate reads the intent extras, fixes the URL, configures the
 * WebView and its clients, runs the init hook, and then loads the page 150 ms later on the main
 * looper. Every link the page follows goes through handleUrlRedirection. It passes app-scheme
 * links to WzUrlParser, hands phone, message and foreign-host links to other apps, and loads
 * everything else in place. A share sends a request whose response waits in shareResponse until
 * the next onResume shows it as a score toast. Notification observers finish the activity.
 */
package com.zenvetix.tonglou.module.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.WzUrlParser;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.share.ShareManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.share.NewsShareRequest;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class WebViewActivity extends CommonActivity implements Observer {

	/**
	 * Starts as the intent URL after getFixedUrl, then onPageStarted overwrites it with each page
	 * that starts loading, so isOutsidePage compares a link against the host of the page being
	 * shown.
	 */
	protected String webUrl = "";
	ShareObject shareObject;				// 当前页面的分享对象
	
	/**
	 * Set in onCreate when the URL contains hasShare=true; it makes onCreateOptionsMenu offer the
	 * share button even while shareObject is still null.
	 */
	private boolean indicateShareInUrl;		// 是否在url中明确指明分享出现
	/**
	 * Written by the share request's callback and consumed, at most once, by the next onResume.
	 */
	private SimpleResponse shareResponse;
	private WebView webview = null;
	private String title;
	private boolean isTravel = false;
	private boolean isUncert = false; // 证件地址反馈推送过来的
	private boolean isCarpoolAddAlipay = false;//接收拼车评价完成后添加支付宝信息

	/**
	 * Appends the URL-encoded SSO token only when the URL ends exactly with "ssoToken=", so a URL
	 * such as "...?ssoToken=" becomes "...?ssoToken=<encoded token>". A null URL, or one that ends
	 * any other way, is returned unchanged.
	 */
	protected String getFixedUrl(String urlString) {
		if (urlString != null && urlString.endsWith("ssoToken=")) {
			try {
				urlString += URLEncoder.encode(ContextManager.getInstance().getSsoToken(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return urlString;
	}

	@Override
	protected void memoryCheck() {
		// 不需要检查
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The field is copied and cleared before the toast is shown, so one share response gives
		// one toast, not one on every later resume.
		SimpleResponse shareResponse = this.shareResponse;
		this.shareResponse = null;
		if (shareResponse != null && shareResponse.getResponseBean() != null) {
			ViewUtil.showToastScore(this, shareResponse.getResponseBean());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh button is used only when there is no share object and the URL did not ask
		// for sharing; either condition alone selects the share button.
		if (this.shareObject == null && !indicateShareInUrl) {
			ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_refresh, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            webview.reload();
				}
			});
		}
		else {
			ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This branch runs when the URL requested sharing but no share object has been
					// set yet, so the user gets a loading message instead of a share.
					if (WebViewActivity.this.shareObject == null) {
						ViewUtil.showToastMessage(getActivity(), "资料加载中");
					}
					else {
						Logger.logEvent("WZ_E20_SHARE_MENU", getActivity());
						ShareManager.getInstance().share(getActivity(), WebViewActivity.this.shareObject, 19, v);
						// The share is started first. The news-share request then runs in the
						// background, and its response is kept for the next onResume.
						NewsShareRequest request = new NewsShareRequest(getActivity());
						NetworkTask.execute(request, new IActionListener() {
							
							@Override
							public void actionFinished(HttpRequest request, HttpResponse response) {
								shareResponse = new SimpleResponse(response);
							}
						});
					}
				}
			}); 
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Protected and called from onCreate before the hasShare check and before the load, so an
	 * override that builds a different URL also drives the share button and the page loaded.
	 */
	protected void calculateWebUrl() {
		this.webUrl = getIntent().getStringExtra("url");
		this.webUrl = getFixedUrl(webUrl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		isTravel = getIntent().getBooleanExtra("isTravel", false);
		isUncert = getIntent().getBooleanExtra("isUncert", false);
		isCarpoolAddAlipay = getIntent().getBooleanExtra("isCarpoolAddAlipay", false);
		
		title = getIntent().getStringExtra("title");
		if (title != null) {
			getActionBar().setTitle(title);
		} else {
			getActionBar().setTitle("");
		}
		
		this.calculateWebUrl();
		if (this.webUrl!=null && this.webUrl.contains("hasShare=true"))
			this.indicateShareInUrl = true;

		String temp = getIntent().getStringExtra("shareObject");
		if (temp != null && temp.length() > 0)
			this.shareObject = JsonUtil.fromJsonString(temp, ShareObject.class);
		
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条靠边
		webview.getSettings().setJavaScriptEnabled(true);
		
		// 开启localStorage
		webview.getSettings().setDomStorageEnabled(true); 
		
		webview.addJavascriptInterface(new WzoneJavascriptInterface4Activity(this), "WzoneJSBridge");
		// Outside the Production environment the cache is wiped on every creation, so pages are
		// fetched fresh each time.
		if (!"Production".equals(ServerConfigManager.getInstance().getCurrentEnviroment())){
			webview.clearCache(true);
		}
		WebViewClient webviewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrlRedirection(view, url);
			}

			@Override
			public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				ViewUtil.showNetworkErrorMessage(WebViewActivity.this);
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				
				// Recording every started URL, including redirects, keeps webUrl pointing at the
				// current page for the later host comparison.
				webUrl = url;

				super.onPageStarted(webview, url, favicon);
				showActionbarLoading();
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				if (isTravel && !url.startsWith("wz://local")) {
				}
				super.onPageFinished(webview, url);
				hideActionbarLoading();
			}
		};
		webview.setWebViewClient(webviewClient);

		final WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		};
		webview.setWebChromeClient(chromeClient);

		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL is passed to whichever app
				// handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// The hook runs after the WebView is configured but before the load is scheduled, so an
		// override can use getWebView() or change webUrl in time.
		init();
		
		if (webUrl != null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// webUrl is read when the runnable runs, not when it is posted. Text that
					// starts with "<" after trimming, e.g. "  <p>hi</p>", is rendered as UTF-8
					// HTML with no base URL; anything else is loaded as a URL.
					if (webUrl.trim().startsWith("<")) {
						webview.getSettings().setDefaultTextEncodingName("UTF-8");
						webview.loadDataWithBaseURL(null, webUrl, "text/html", "UTF-8", null);
					} else {
						webview.loadUrl(webUrl);
					}
				}
			}, 150);
		}
		
		// 注册证件地址反馈通知
		if (isUncert) {
			// Each notification is registered only when its intent flag is set, so update is
			// called only for the notifications this screen asked for.
			NotificationCenter.getInstance().registerObserver(this,
					"NOTIFICATION_CERT_ADDRESS_SENT");
		}
		if (isCarpoolAddAlipay) {
			NotificationCenter.getInstance().registerObserver(this,
					"NOTIFICATION_CARPOOL_FINISH_TO_HOME");
		}
	}
	
	protected void init() {}
	
	private void close() {
		finish();
	}

	
	/**
	 * Case-insensitive prefix test that returns false when the string is shorter than the prefix;
	 * for example, "TEL:123" matches "tel:", and "te" does not.
	 */
	private boolean isMatchStartWitch(String string, String start) {
		boolean z = false;

		if (string.length() >= start.length()) {
			String subString = string.substring(0, start.length());
			if (subString.equalsIgnoreCase(start)) {
				z = true;
			}
		}

		return z;
	}

	protected WebView getWebView() {
		return webview;
	}

	@Override
	public void onBackPressed() {
		// Back always finishes the activity, so the WebView's own history is never walked back.
		close();
	}

	@Override
	protected void onDestroy() {
		// Removes this observer unconditionally, which also covers the case where neither flag
		// registered it.
		super.onDestroy();

		// 注销证件地址录入反馈推送消息监听者
		NotificationCenter.getInstance().removeObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The cert notification closes the page without a flag check because it is only registered
		// when isUncert is set; the carpool branch checks its flag explicitly.
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notif = (NotificationCenter.INotification) data;
			// 接受到证件地址反馈推送消息时关闭webview页面
			if ("NOTIFICATION_CERT_ADDRESS_SENT".equals(notif.getName())) {
				this.close();
			}
			// 接收到拼车完成返回首页通知时关闭webview页面
			if(isCarpoolAddAlipay && "NOTIFICATION_CARPOOL_FINISH_TO_HOME".equals(notif.getName())){
				this.close();
			}

		}
	}
	
	//[START] 控制url链接的跳转
	protected boolean handleUrlRedirection(WebView view, String url) {
		// Returning true tells the WebView that the URL was handled here. The only false result is
		// a wz: URL that WzUrlParser did not consume, which the WebView then tries to load itself.
		boolean result = true;
		
		if (url.startsWith("wz:")) {
			boolean parsed = WzUrlParser.parseWzProtocolUrl(this.getActivity(), url);
			if (!parsed) {
				Uri uri = Uri.parse(url);
				String path = uri.getLastPathSegment();
				// For an unparsed wz: URL whose last path segment is showWebpage or setTitle
				// (compared ignoring case), its title query parameter, if present, becomes the
				// action-bar title and the loading indicator is hidden.
				if ("showWebpage".equalsIgnoreCase(path) || "setTitle".equalsIgnoreCase(path)) {
					String title = uri.getQueryParameter("title");
					if (title != null) {
						this.getActionBar().setTitle(title);
					}
					this.hideActionbarLoading();
				}
				result = false;
			}
		} 
		else if (this.isMatchStartWitch(url, "tel:")) {
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);

		} 
		else if (this.isMatchStartWitch(url, "sms:") || this.isMatchStartWitch(url, "mailto:")) {
			Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);

		} 
		else if (this.isMatchStartWitch(url, "wtai")) {
			try {
				String[] datas = url.split(";");
				if (datas.length == 2) {
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + datas[1]));
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (isOutsidePage(this, url, webUrl)) {
			// 其他网站的页面用浏览器打开，不给它页面桥接
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else {
			// Same-site links are loaded explicitly so the page keeps its bridge, and the method
			// then returns true.
			view.loadUrl(url);
		}
		
		return result;
	}

	/** True when the url's host is neither the app's website nor the site of the shown page. */
	static boolean isOutsidePage(Context context, String url, String shownUrl) {
		String host = Uri.parse(url).getHost();
		String website = ServerConfigManager.getInstance().getServer(context).getWebsite();
		// A URL with no host is never treated as outside, so it stays in the WebView. Host
		// comparison ignores case and does not consider the scheme or port.
		return host != null && !host.equalsIgnoreCase(Uri.parse(website).getHost())
				&& !host.equalsIgnoreCase(Uri.parse(shownUrl).getHost());
	}
	//[END] 控制url
}
