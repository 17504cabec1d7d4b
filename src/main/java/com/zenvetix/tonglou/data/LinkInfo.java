/*
 * Pairs a url string with a ShareObject. Either may be null, and the bean does not tie one to the
 * other.
 */
package com.zenvetix.tonglou.data;

import com.zenvetix.tonglou.module.share.ShareObject;

public class LinkInfo {

	private String url;
	private ShareObject shareItem;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ShareObject getShareItem() {
		return shareItem;
	}

	public void setShareItem(ShareObject shareItem) {
		this.shareItem = shareItem;
	}
}
