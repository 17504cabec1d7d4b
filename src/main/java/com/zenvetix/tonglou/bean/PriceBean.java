/*
 * Pairs a price name with a long value and offers a null-safe static equality check.
 */
package com.zenvetix.tonglou.bean;

public class PriceBean {
	
	private String priceName;
	private long priceValue;
	
	public String getPriceName() {
		return priceName;
	}
	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}
	public long getPriceValue() {
		return priceValue;
	}
	public void setPriceValue(long priceValue) {
		this.priceValue = priceValue;
	}
	/**
	 * False if either bean or p1's name is null, so two beans both named null never match;
	 * otherwise names and values must both be equal.
	 */
	public static final boolean isEqual(PriceBean p1, PriceBean p2){
		return p1 != null && p2 != null 
				&& p1.getPriceName() != null && p1.getPriceName().equals(p2.getPriceName())
				&& p1.getPriceValue() == p2.getPriceValue();
	}
	
}
