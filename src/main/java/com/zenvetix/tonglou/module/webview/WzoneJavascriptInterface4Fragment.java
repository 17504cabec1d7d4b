/*
 * Exposes the fragment to page script with the same methods as the activity bridge. Here the share
 * object is set directly on the calling thread and no menu refresh is requested. Title changes are
 * handed to the fragment.
 */
package com.zenvetix.tonglou.module.webview;

import android.webkit.JavascriptInterface;

import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.util.FlowUtil;

/**
 * 网页通过 WzoneJSBridge 调用的 WebViewFragment 功能。
 */
public class WzoneJavascriptInterface4Fragment implements WzoneJavascriptInterface {
	private final WebViewFragment fragment;

	public WzoneJavascriptInterface4Fragment(WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@JavascriptInterface
	public boolean isWzone() {
		return true;
	}

	@Override
	@JavascriptInterface
	public void popToRoot() {
		// Goes home through the fragment's own runOnUiThread, using the fragment's activity as
		// context.
		fragment.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlowUtil.startHome(fragment.getActivity());
			}
		});
	}

	@Override
	@JavascriptInterface
	public void setTitle(String param) {
		// WebViewFragment.setTitle posts the change to the UI thread itself.
		fragment.setTitle(fragment.getView(), param);
	}

	@Override
	@JavascriptInterface
	public void setShareObject(String link, String imgLink, String title, String summary) {
		ShareObject so = new ShareObject();
		so.setUrl(link);
		so.setImage(imgLink);
		so.setTitle(title);
		so.setContent(summary);
		// Assigned directly on the bridge's calling thread; nothing here refreshes the menu.
		fragment.shareObject = so;
	}

	@Override
	@JavascriptInterface
	public void setShareObject(String link, String imgLink, String title, String summary, String type, String typeInfo) {
		// type and typeInfo are dropped, as in the activity bridge.
		setShareObject(link, imgLink, title, summary);
	}
}
