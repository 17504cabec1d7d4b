/*
 * One news item: a long id plus title, body, image, link and other text strings, each exposed by a
 * plain getter and setter with no checks.
 */
package com.zenvetix.tonglou.bean;

public class NewsBean {

	private long newsId;
	private String title;
	/**
	 * Stored apart from title; neither one falls back to the other when empty.
	 */
	private String detailTitle;
	private String content;
	private String photo;
	private String catIcon;
	private String url;
	/**
	 * Held apart from content; nothing here derives one from the other, so each must be set on its
	 * own.
	 */
	private String weiboContent;

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCatIcon() {
		return catIcon;
	}

	public void setCatIcon(String catIcon) {
		this.catIcon = catIcon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWeiboContent() {
		return weiboContent;
	}

	public void setWeiboContent(String weiboContent) {
		this.weiboContent = weiboContent;
	}
}
