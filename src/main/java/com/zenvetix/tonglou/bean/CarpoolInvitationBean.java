/*
 * Holds invitation text for several channels, a general content string, SMS text, WeChat title,
 * content and feed content, and Weibo content, along with an invite code, two share URLs and a
 * hasUsed flag. Each value is a plain property with a getter and setter and no checks.
 */
package com.zenvetix.tonglou.bean;

public class CarpoolInvitationBean {

	private String content;

	private String smsContent;
	
	private String inviteCode;
	
	private String shareUrl;
	
	/**
	 * The isHasUsed getter and setHasUsed setter give the bean property name hasUsed under
	 * Jackson's naming.
	 */
	private boolean hasUsed;
	
	/**
	 * 微信分享
	 */
	private String weixinTitle;
	
	private String weixinContent;
	
	private String weiboContent;
	
	private String weixinFeedContent;
	
	/**
	 * Kept apart from shareUrl, so the WeChat feed share can point somewhere other than the
	 * general share link.
	 */
	private String weixinFeedShareUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean isHasUsed() {
		return hasUsed;
	}

	public void setHasUsed(boolean hasUsed) {
		this.hasUsed = hasUsed;
	}

	public String getWeixinTitle() {
		return weixinTitle;
	}

	public void setWeixinTitle(String weixinTitle) {
		this.weixinTitle = weixinTitle;
	}

	public String getWeixinContent() {
		return weixinContent;
	}

	public void setWeixinContent(String weixinContent) {
		this.weixinContent = weixinContent;
	}

	public String getWeiboContent() {
		return weiboContent;
	}

	public void setWeiboContent(String weiboContent) {
		this.weiboContent = weiboContent;
	}
	
	public String getWeixinFeedContent() {
		return weixinFeedContent;
	}

	public void setWeixinFeedContent(String weixinFeedContent) {
		this.weixinFeedContent = weixinFeedContent;
	}

	public String getWeixinFeedShareUrl() {
		return weixinFeedShareUrl;
	}

	public void setWeixinFeedShareUrl(String weixinFeedShareUrl) {
		this.weixinFeedShareUrl = weixinFeedShareUrl;
	}

}
