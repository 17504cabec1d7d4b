/*
 * One carpool line entry held as five strings: a type, texts and two icon references, each with a
 * plain getter and setter and no validation.
 */
package com.zenvetix.tonglou.data;

public class CarpoolLine {

	private String type;
	private String title;
	private String desc;
	private String icon;
	/**
	 * Kept separate from icon; the bean stores both and never substitutes one for the other.
	 */
	private String tagIcon;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTagIcon() {
		return tagIcon;
	}

	public void setTagIcon(String tagIcon) {
		this.tagIcon = tagIcon;
	}
}
