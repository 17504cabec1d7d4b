/*
 * Exposes the activity to page script. The share methods build a share object from the page's
 * fields, and the methods that touch the activity post their work to the UI thread. isWzone always
 * answers true to the page.
 */
package com.zenvetix.tonglou.module.webview;

import android.webkit.JavascriptInterface;

import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.util.FlowUtil;

/**
 * 网页通过 WzoneJSBridge 调用的 WebViewActivity 功能。网页线程上的调用都转到 UI 线程执行。
 */
public class WzoneJavascriptInterface4Activity implements WzoneJavascriptInterface {
	private final WebViewActivity activity;

	public WzoneJavascriptInterface4Activity(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	@JavascriptInterface
	public boolean isWzone() {
		return true;
	}

	@Override
	@JavascriptInterface
	public void popToRoot() {
		// Bridge methods run on a thread other than the UI thread, so going home is posted to the
		// activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlowUtil.startHome(activity);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void setTitle(final String param) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The title string from the page is applied as given, on the UI thread.
				activity.getActionBar().setTitle(param);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void setShareObject(String link, String imgLink, String title, String summary) {
		// The share object is filled on the calling thread and handed to the UI thread only when
		// complete.
		final ShareObject so = new ShareObject();
		so.setUrl(link);
		so.setImage(imgLink);
		so.setTitle(title);
		so.setContent(summary);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The menu shows the share button once a share object is set.
				activity.shareObject = so;
				// Rebuilding the options menu is what makes the new share object take effect.
				activity.invalidateOptionsMenu();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void setShareObject(String link, String imgLink, String title, String summary, String type, String typeInfo) {
		// The six-argument form drops type and typeInfo and behaves like the four-argument one.
		setShareObject(link, imgLink, title, summary);
	}
}
