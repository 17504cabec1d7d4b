/*
 * Wraps a list of PoiBean results, which stays null until setPoiList is called.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class PoiSearchResultBean {
	
	private List<PoiBean> poiList; 
	
	public List<PoiBean> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<PoiBean> poiList) {
		this.poiList = poiList;
	}

}
