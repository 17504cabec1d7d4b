/*
 * Carries three values on top of ResponseBean, wzoneMoney, voucherCost and a list of VoucherBean,
 * through plain getters and setters with no checks.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class AccountBean extends ResponseBean{

	private double wzoneMoney;
	private double voucherCost;
	private List<VoucherBean> voucherList;

	public double getWzoneMoney() {
		return wzoneMoney;
	}

	public void setWzoneMoney(double wzoneMoney) {
		this.wzoneMoney = wzoneMoney;
	}

	public double getVoucherCost() {
		return voucherCost;
	}

	public void setVoucherCost(double voucherCost) {
		this.voucherCost = voucherCost;
	}

	public List<VoucherBean> getVoucherList() {
		return voucherList;
	}

	public void setVoucherList(List<VoucherBean> voucherList) {
		this.voucherList = voucherList;
	}

}
