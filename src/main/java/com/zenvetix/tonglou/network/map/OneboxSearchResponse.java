/*
 * Parses the body of a successful onebox search into a list of placemarks; on any status that is
 * not OK, no parsing happens.
 */
package com.zenvetix.tonglou.network.map;

import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;

public class OneboxSearchResponse extends AbstractResponse {
	
	private List<PlacemarkBean> placemarkList;

	public OneboxSearchResponse(HttpResponse resp) {
		super(resp);
		if(resp.isStatusOK()){
			placemarkList= JsonUtil.fromJsonStringToList(this.getResponseString(),
					PlacemarkBean.class);
		}
	}

	/**
	 * Returns null when the response status was not OK.
	 */
	public List<PlacemarkBean> getPlacemarkList() {
		return placemarkList;
	}
	

}
