/*
 * Fragment version of the web screen. Its arguments come from newInstance or a caller-built
 * Bundle; the URL and flags are read in onCreate. onCreateView sets up the WebView, schedules the
 * load, and shows the title. onActivityCreated then wires the top-right button to share or
 * refresh. Link routing matches the activity and uses the activity's isOutsidePage. Titles and the
 * progress bar live in the fragment's own layout and are updated through runOnUiThread.
 */
package com.zenvetix.tonglou.module.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.WzUrlParser;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.CommonFragment;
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

public class WebViewFragment extends CommonFragment implements Observer {
	
	/**
	 * A URL that is neither inline HTML nor absolute http(s) gets the configured website prefixed
	 * with no separator added, so "news/1" becomes website + "news/1". Only url and title are
	 * stored, so the flags default to false and shareObject stays null.
	 */
	public static WebViewFragment newInstance(Context context, String url, String title) {
		if (!url.trim().startsWith("<") && !url.startsWith("http://") && !url.startsWith("https://")) {
			String website = ServerConfigManager.getInstance().getServer(context).getWebsite();
			url = website + url;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		WebViewFragment fragment = new WebViewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Starts as the argument URL after getFixedUrl. onPageStarted then replaces it with each
	 * started page, so host checks follow the current page.
	 */
	protected String webUrl = "";
	ShareObject shareObject;				// 当前页面的分享对象
	private SimpleResponse shareResponse;
	private WebView webview = null;
	private String title;
	private boolean isTravel = false;
	private boolean isUncert = false; // 证件地址反馈推送过来的
	private boolean isCarpoolAddAlipay = false;//接收拼车评价完成后添加支付宝信息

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

	/**
	 * The pending share response is shown in onStart rather than onResume, and it is cleared
	 * before the toast so it appears only once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		SimpleResponse shareResponse = this.shareResponse;
		this.shareResponse = null;
		if (shareResponse != null && shareResponse.getResponseBean() != null) {
			ViewUtil.showToastScore(getActivity(), shareResponse.getResponseBean());
		}
	}

	/**
	 * The button is chosen once from the share object present at this point. Unlike the activity's
	 * menu, a hasShare=true URL does not select the share button here.
	 */
	private void initRightTopButton(View contentView) {
		ImageView iv = (ImageView) contentView.findViewById(R.id.right_top_button);
		if (this.shareObject != null) {
			iv.setImageResource(R.drawable.navbar_share);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WebViewFragment.this.shareObject == null) {
						ViewUtil.showToastMessage(getActivity(), "资料加载中");
					}
					else {
						Logger.logEvent("WZ_E20_SHARE_MENU", getActivity());
						ShareManager.getInstance().share(getActivity(), WebViewFragment.this.shareObject, 19, view);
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
		else {
			iv.setImageResource(R.drawable.navbar_refresh);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					webview.reload();
				}
			});
		}
	}
	
	/**
	 * Called from onCreate so that webUrl is ready before onCreateView schedules the load;
	 * getArguments() must be non-null.
	 */
	protected void calculateWebUrl() {
		this.webUrl = this.getArguments().getString("url");
		this.webUrl = getFixedUrl(webUrl);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required here; a missing Bundle makes these reads throw.
		Bundle args = this.getArguments();
		isTravel = args.getBoolean("isTravel", false);
		isUncert = args.getBoolean("isUncert", false);
		this.title = args.getString("title");
		this.isCarpoolAddAlipay = args.getBoolean("isCarpoolAddAlipay", false);

		this.calculateWebUrl();

		String temp = args.getString("shareObject");
		if (temp != null && temp.length() > 0)
			this.shareObject = JsonUtil.fromJsonString(temp, ShareObject.class);

		// 注册证件地址反馈通知
		if (isUncert) {
			// Registered in onCreate and removed in onDestroy, so the observers span the
			// fragment's whole life and not just its view.
			NotificationCenter.getInstance().registerObserver(this,
					"NOTIFICATION_CERT_ADDRESS_SENT");
		}
		// 注册carpool_alipay通知
		if (isCarpoolAddAlipay) {
			NotificationCenter.getInstance().registerObserver(this,
					"NOTIFICATION_CARPOOL_FINISH_TO_HOME");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		
		this.webview = (WebView) view.findViewById(R.id.webview);
		this.webview.getSettings().setLoadWithOverviewMode(true);
		this.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条靠边
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.getSettings().setDomStorageEnabled(true); 
		
		// The bridge object is given this fragment, and the page can reach it under the name
		// WzoneJSBridge.
		this.webview.addJavascriptInterface(new WzoneJavascriptInterface4Fragment(this), "WzoneJSBridge");
		if (!"Production".equals(ServerConfigManager.getInstance().getCurrentEnviroment())){
			this.webview.clearCache(true);
		}
		WebViewClient webviewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrlRedirection(view, url);
			}

			@Override
			public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				ViewUtil.showNetworkErrorMessage(getActivity());
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				
				webUrl = url;

				super.onPageStarted(webview, url, favicon);
				showLoading();
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				if (isTravel && !url.startsWith("wz://local")) {
				}
				super.onPageFinished(webview, url);
				hideLoading();
			}
		};
		this.webview.setWebViewClient(webviewClient);

		final WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		};
		this.webview.setWebChromeClient(chromeClient);

		this.webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// As in the activity, the runnable reads webUrl when it runs and treats text that starts
		// with "<" as inline UTF-8 HTML.
		if (this.webUrl != null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (webUrl.trim().startsWith("<")) {
						webview.getSettings().setDefaultTextEncodingName("UTF-8");
						webview.loadDataWithBaseURL(null, webUrl, "text/html", "UTF-8", null);
					} else {
						webview.loadUrl(webUrl);
					}
				}
			}, 150);
		}
		
		// 设置title文本
		setTitle(view, this.title);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so getView() returns the inflated layout that holds the button.
		initRightTopButton(getView());
	}

	/**
	 * Stores the title even when there is no view. A null or empty title hides the whole title
	 * container instead of showing a blank bar.
	 */
	public void setTitle(final View contentView, final String title) {
		this.title = title;
		
		if (contentView != null) {
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((TextView) contentView.findViewById(R.id.title_textview)).setText(title);
					contentView.findViewById(R.id.title_container).setVisibility((title != null && title.length() > 0) ?
							View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	/**
	 * Case-insensitive prefix test; a string shorter than the prefix never matches.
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
	public void onDestroy() {
		// Removes this observer whatever flags were set, mirroring the registrations in onCreate.
		super.onDestroy();

		// 注销证件地址录入反馈推送消息监听者
		NotificationCenter.getInstance().removeObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only INotification payloads are inspected. The carpool branch checks isCarpoolAddAlipay,
		// while the cert branch relies on having been registered only when isUncert is set.
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notif = (NotificationCenter.INotification) data;
			// 接受到证件地址反馈推送消息
			if ("NOTIFICATION_CERT_ADDRESS_SENT".equals(notif.getName())) {
				this.close();
			}
			// 接收到拼车完成返回首页通知
			if(isCarpoolAddAlipay && "NOTIFICATION_CARPOOL_FINISH_TO_HOME".equals(notif.getName())){
				this.close();
			}

		}
	}
	
	//[START] 控制url链接的跳转
	protected boolean handleUrlRedirection(WebView view, String url) {
		// Same routing as the activity. The differences are that titles go through setTitle on the
		// fragment's view and the loading indicator is the layout's progress bar.
		boolean result = true;
		
		if (url.startsWith("wz:")) {
			boolean parsed = WzUrlParser.parseWzProtocolUrl(this.getActivity(), url);
			if (!parsed) {
				Uri uri = Uri.parse(url);
				String path = uri.getLastPathSegment();
				if ("showWebpage".equalsIgnoreCase(path) || "setTitle".equalsIgnoreCase(path)) {
					String title = uri.getQueryParameter("title");
					if (title != null) {
						// getView() may be null here, in which case setTitle only stores the
						// title.
						this.setTitle(this.getView(), title);
					}
					this.hideLoading();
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
					// Exactly two ";"-separated parts are required; the second part is dialed as a
					// tel: number.
					Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + datas[1]));
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (WebViewActivity.isOutsidePage(getActivity(), url, webUrl)) {
			// 其他网站的页面用浏览器打开，不给它页面桥接
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else {
			view.loadUrl(url);
		}
		
		return result;
	}
	//[END] 控制url
	
	@Override
	public void showLoading() {
		// Posted to the UI thread and skipped when the view is gone, because WebView callbacks can
		// arrive after the view is destroyed.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View contentView = getView();
				if (contentView != null) {
					contentView.findViewById(R.id.title_progressbar).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void hideLoading() {
		// Same null-view guard as showLoading, hiding the progress bar in the title area.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View contentView = getView();
				if (contentView != null) {
					contentView.findViewById(R.id.title_progressbar).setVisibility(View.GONE);
				}
			}
		});
	}

	private void close() {}
}
