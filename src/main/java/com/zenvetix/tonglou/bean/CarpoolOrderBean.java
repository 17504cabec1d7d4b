/*
 * A carpool order as a ResponseBean. It holds order, demand and party ids, start, end and via
 * points as PlacemarkBean, plus type, cost, payment, leave time, remark, two state strings and two
 * boarding flags. Every member is a plain field with a getter and setter, and nothing is checked
 * or derived.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class CarpoolOrderBean extends ResponseBean {

	/**
	 * Boxed, so an order without an id stays null rather than 0; unboxing it without a null check
	 * throws.
	 */
	private Long orderId;
	private String serialNo;
	/**
	 * Also boxed, and null when the order has no demand, unlike the primitive ids that follow.
	 */
	private Long demandId;
	/**
	 * Primitive, so an absent id reads as 0 rather than null.
	 */
	private long driverId;
	private long passengerId;
	private long creatorId;
	private PlacemarkBean fromAddress;
	private PlacemarkBean toAddress;
	/**
	 * Null when never set, so callers must treat null and an empty list as distinct states.
	 */
	private List<PlacemarkBean> viaPoints;
	private String type;
	/**
	 * cost is an int while paymentAmount is a double, so moving a value between them needs an
	 * explicit conversion.
	 */
	private int cost;
	private double paymentAmount;
	private long leaveTime;
	private String remark;
	private String orderState;
	private String commentStatus;
	/**
	 * Both boarding flags stay false until set.
	 */
	private boolean gotOn;
	private boolean gotOff;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public Long getDemandId() {
		return demandId;
	}

	public void setDemandId(Long demandId) {
		this.demandId = demandId;
	}

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public long getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(long passengerId) {
		this.passengerId = passengerId;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public PlacemarkBean getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(PlacemarkBean fromAddress) {
		this.fromAddress = fromAddress;
	}

	public PlacemarkBean getToAddress() {
		return toAddress;
	}

	public void setToAddress(PlacemarkBean toAddress) {
		this.toAddress = toAddress;
	}

	public List<PlacemarkBean> getViaPoints() {
		return viaPoints;
	}

	public void setViaPoints(List<PlacemarkBean> viaPoints) {
		this.viaPoints = viaPoints;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public long getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public boolean isGotOn() {
		return gotOn;
	}

	public void setGotOn(boolean gotOn) {
		this.gotOn = gotOn;
	}

	public boolean isGotOff() {
		return gotOff;
	}

	public void setGotOff(boolean gotOff) {
		this.gotOff = gotOff;
	}
}
