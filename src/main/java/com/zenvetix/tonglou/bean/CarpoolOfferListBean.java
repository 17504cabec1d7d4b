/*
 * Wraps a list of CarpoolOfferBean in a ResponseBean, so that several offers travel in one
 * response.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class CarpoolOfferListBean extends ResponseBean {

	private List<CarpoolOfferBean> carpoolOffers;

	public List<CarpoolOfferBean> getCarpoolOffers() {
		return carpoolOffers;
	}

	public void setCarpoolOffers(List<CarpoolOfferBean> carpoolOffers) {
		this.carpoolOffers = carpoolOffers;
	}
}
