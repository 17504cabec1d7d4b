/*
 * Parses a successful getNewsById body into a single NewsBean; on any status that is not OK, news
 * stays null and getNews returns null.
 */
package com.zenvetix.tonglou.network.news;

import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class GetNewsByIdResponse extends AbstractResponse{
	
	private NewsBean news;

	public GetNewsByIdResponse(HttpResponse resp) {
		super(resp);
		if(resp.isStatusOK()){
			news= JsonUtil.fromJsonString(this.getResponseString(), NewsBean.class);
		}
	}

	public NewsBean getNews() {
		return news;
	}
	
	

}
