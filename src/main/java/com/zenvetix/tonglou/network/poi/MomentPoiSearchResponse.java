/*
 * Parses a successful POI search body into a PoiSearchResultBean, which callers can read or
 * replace through the getter and setter.
 */
package com.zenvetix.tonglou.network.poi;

import com.zenvetix.tonglou.bean.PoiSearchResultBean;
import com.zenvetix.tonglou.network.AbstractResponse;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.JsonUtil;

public class MomentPoiSearchResponse extends AbstractResponse {

	PoiSearchResultBean poiSearchResultBean;

	public MomentPoiSearchResponse(HttpResponse resp) {
		super(resp);
		// On a status that is not OK, nothing is parsed and the bean stays null until
		// setPoiSearchResultBean assigns one.
		if (resp.isStatusOK()) {
			poiSearchResultBean = JsonUtil.fromJsonString(resp.getResponseString(), PoiSearchResultBean.class);
		}
	}

	public PoiSearchResultBean getPoiSearchResultBean() {
		return poiSearchResultBean;
	}

	public void setPoiSearchResultBean(PoiSearchResultBean poiSearchResultBean) {
		this.poiSearchResultBean = poiSearchResultBean;
	}

}
