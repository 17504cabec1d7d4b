/*
 * One price band: a default price with a minimum and a maximum distance, all doubles. The bean
 * neither checks that minDistance is below maxDistance nor picks a band itself.
 */
package com.zenvetix.tonglou.bean;

public class DemandPriceItemBean {

	private double minDistance;
	private double maxDistance;
	private double defaultPrice;

	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	public double getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
	}

	public double getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(double defaultPrice) {
		this.defaultPrice = defaultPrice;
	}
}
