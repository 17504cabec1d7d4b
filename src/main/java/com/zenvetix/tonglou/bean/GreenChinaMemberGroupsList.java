/*
 * Second level of the member grouping: a title over a list of GreenChinaMemberGroups, each holding
 * its own member list.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class GreenChinaMemberGroupsList {

	private String title;
	private List<GreenChinaMemberGroups> groups;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<GreenChinaMemberGroups> getGroups() {
		return groups;
	}

	public void setGroups(List<GreenChinaMemberGroups> groups) {
		this.groups = groups;
	}
}
