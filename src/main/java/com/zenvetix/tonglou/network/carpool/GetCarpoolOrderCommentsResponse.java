/*
 * Wraps the comments reply, turning a JSON array body into a list of order comment beans.
 */
package com.zenvetix.tonglou.network.carpool;

import com.zenvetix.tonglou.bean.CarpoolOrderCommentBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetCarpoolOrderCommentsResponse extends AbstractResponse {

	private List<CarpoolOrderCommentBean> comments;
	public GetCarpoolOrderCommentsResponse(HttpResponse httpResponse) {
		super(httpResponse);
		// Both a null response and a status other than OK leave comments null, so getComments may
		// return null rather than an empty list.
		if (httpResponse != null) {
			if (httpResponse.isStatusOK()) {
				comments = JsonUtil.fromJsonStringToList(httpResponse.getResponseString(), CarpoolOrderCommentBean.class);
			}
		}
	}

	public List<CarpoolOrderCommentBean> getComments() {
		return comments;
	}

}
