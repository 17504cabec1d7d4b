/*
 * Parses a successful getNews response body into a list of NewsBean objects.
 */
package com.zenvetix.tonglou.network.news;

import com.zenvetix.tonglou.bean.NewsBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class GetAllNewsResponse extends AbstractResponse{
	
	private List<NewsBean> newsList;

	public GetAllNewsResponse(HttpResponse resp) {
		super(resp);
		if(resp.isStatusOK()){
			newsList= JsonUtil.fromJsonStringToList(this.getResponseString(), NewsBean.class);
		}
	}

	/**
	 * Returns null when the response status was not OK, so callers must check for null before
	 * iterating.
	 */
	public List<NewsBean> getNewsList() {
		return newsList;
	}
	

}
