/*
 * A ResponseBean that also carries partnerId, seller and key1 strings, so the reply's status and
 * error message arrive with them.
 */
package com.zenvetix.tonglou.bean;

public class AlipayInfo extends ResponseBean {

	private String partnerId;
	private String seller;
	private String key1;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}
}
