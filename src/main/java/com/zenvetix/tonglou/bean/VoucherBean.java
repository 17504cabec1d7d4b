/*
 * One voucher: id, name, type and status, a double cost, a validity window and two flags, held as
 * plain fields with getters and setters.
 */
package com.zenvetix.tonglou.bean;

public class VoucherBean {

	private long voucherId;
	private String voucherName;
	private String voucherType;
	private String voucherStatus;
	private double cost;
	/**
	 * startTime and endTime are boxed Long, so either can be null when the reply omits it.
	 * voucherId is a primitive and reads 0 when unset.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * Both flags are stored exactly as given; nothing here derives soonExpire from endTime or the
	 * current time, or newVoucher from startTime.
	 */
	private boolean newVoucher;
	private boolean soonExpire;

	public long getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(long voucherId) {
		this.voucherId = voucherId;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String voucherType) {
		this.voucherType = voucherType;
	}

	public String getVoucherStatus() {
		return voucherStatus;
	}

	public void setVoucherStatus(String voucherStatus) {
		this.voucherStatus = voucherStatus;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public boolean isNewVoucher() {
		return newVoucher;
	}

	public void setNewVoucher(boolean newVoucher) {
		this.newVoucher = newVoucher;
	}

	public boolean isSoonExpire() {
		return soonExpire;
	}

	public void setSoonExpire(boolean soonExpire) {
		this.soonExpire = soonExpire;
	}
}
