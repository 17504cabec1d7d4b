/*
 * Holds a list of DemandPriceItemBean entries with plain accessors and no logic of its own.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class DemandPricePolicyBean {

	private List<DemandPriceItemBean> items;

	public List<DemandPriceItemBean> getItems() {
		return items;
	}

	public void setItems(List<DemandPriceItemBean> items) {
		this.items = items;
	}
}
