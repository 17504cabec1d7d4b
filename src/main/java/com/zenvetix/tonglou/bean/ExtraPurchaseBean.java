/*
 * A titled group of ExtraPurchaseItemBean entries. items stays null when unset, so callers check
 * it before iterating.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class ExtraPurchaseBean {

	private String title;
	private List<ExtraPurchaseItemBean> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ExtraPurchaseItemBean> getItems() {
		return items;
	}

	public void setItems(List<ExtraPurchaseItemBean> items) {
		this.items = items;
	}
}
