/*
 * One titled group of UserInfoBean members; GreenChinaMemberGroupsList nests a list of these under
 * a further title.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class GreenChinaMemberGroups {

	private String title;
	private List<UserInfoBean> members;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<UserInfoBean> getMembers() {
		return members;
	}

	public void setMembers(List<UserInfoBean> members) {
		this.members = members;
	}
}
