/*
 * Parses a user search reply into a UsersResponseBean when the status is OK; the bean can also be
 * replaced afterwards through the setter.
 */
package com.zenvetix.tonglou.network.user;

import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class SearchUserResponse extends AbstractResponse {
	private UsersResponseBean usersResponseBean;

    public SearchUserResponse(HttpResponse response) {
        super(response);
        // On any non-OK status the bean is left null and nothing is thrown here, so
        // getUsersResponseBean can return null unless the setter has been called.
        if (response.isStatusOK()) {
            usersResponseBean = JsonUtil.fromJsonString(
                    getResponseString(),
                    UsersResponseBean.class);
        }
    }

	public UsersResponseBean getUsersResponseBean() {
		return usersResponseBean;
	}

	public void setUsersResponseBean(UsersResponseBean usersResponseBean) {
		this.usersResponseBean = usersResponseBean;
	}
}
