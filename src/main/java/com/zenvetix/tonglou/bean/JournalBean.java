/*
 * One journal entry: a long id, type and description strings, a double amount and a long
 * createTime, with getters and setters only.
 */
package com.zenvetix.tonglou.bean;

public class JournalBean {

	private long journalId;
	private String journalType;
	private String desc;
	/**
	 * A double holds binary fractions, so summing many entries can show rounding drift.
	 */
	private double amount;
	private long createTime;

	public long getJournalId() {
		return journalId;
	}

	public void setJournalId(long journalId) {
		this.journalId = journalId;
	}

	public String getJournalType() {
		return journalType;
	}

	public void setJournalType(String journalType) {
		this.journalType = journalType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
