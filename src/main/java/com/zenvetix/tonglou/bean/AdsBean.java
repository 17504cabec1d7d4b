/*
 * Holds one advertisement: image URLs in a string map, a link, a list of position strings and an
 * int show time, each behind a plain getter and setter.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;
import java.util.Map;

public class AdsBean {

	private String id;
	/**
	 * Keys and values are both strings, and this class never reads them.
	 */
	private Map<String, String> imgUrl;
	private String linkUrl;
	private List<String> position;
	private int showTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, String> getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(Map<String, String> imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public List<String> getPosition() {
		return position;
	}

	public void setPosition(List<String> position) {
		this.position = position;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}
}
