/*
 * Wraps a single ShareObject, which stays null until setShareObject is called.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.module.share.ShareObject;

public class ShareVoucher {

	private ShareObject shareObject;

	public ShareObject getShareObject() {
		return shareObject;
	}

	public void setShareObject(ShareObject shareObject) {
		this.shareObject = shareObject;
	}
}
