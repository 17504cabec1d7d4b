/*
 * One purchasable item: name, icon and url strings, a cost and an originalCost as doubles, and an
 * int sellCount.
 */
package com.zenvetix.tonglou.bean;

public class ExtraPurchaseItemBean {

	private String name;
	private String icon;
	private String url;
	private double cost;
	/**
	 * Kept beside cost so both prices are available; the bean never compares them or computes a
	 * discount.
	 */
	private double originalCost;
	private int sellCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getOriginalCost() {
		return originalCost;
	}

	public void setOriginalCost(double originalCost) {
		this.originalCost = originalCost;
	}

	public int getSellCount() {
		return sellCount;
	}

	public void setSellCount(int sellCount) {
		this.sellCount = sellCount;
	}
}
