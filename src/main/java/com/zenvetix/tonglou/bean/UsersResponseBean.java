/*
 * A ResponseBean carrying a list of boxed Long user ids from the reply.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class UsersResponseBean extends ResponseBean {

	private List<Long> userIds;

	public List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Long> userIds) {
		this.userIds = userIds;
	}
}
