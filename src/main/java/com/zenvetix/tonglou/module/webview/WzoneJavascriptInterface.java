/*
 * Declares five methods marked @JavascriptInterface, which Android exposes to page JavaScript once
 * an implementing object is passed to addJavascriptInterface; setShareObject comes in a
 * four-argument and a six-argument form.
 */
package com.zenvetix.tonglou.module.webview;

import android.webkit.JavascriptInterface;

interface WzoneJavascriptInterface {

	@JavascriptInterface
	boolean isWzone();
	 
	@JavascriptInterface
	void popToRoot();

	@JavascriptInterface
	void setTitle(String param);
	

	@JavascriptInterface
	void setShareObject(String link, String imgLink, String title, String summary);

	@JavascriptInterface
	void setShareObject(String link, String imgLink, String title, String summary, String type, String typeInfo);
}
