/*
 * A ResponseBean carrying a user id with real name, zipcode, floor, room and extra address
 * strings, so the reply's status comes along with them.
 */
package com.zenvetix.tonglou.bean;

public class CertAddressBean extends ResponseBean {

	private long userId;
	private String realName;
	/**
	 * Zipcode, floor and room are strings, so leading zeros and non-numeric values such as a room
	 * letter are kept as sent.
	 */
	private String zipcode;
	private String floor;
	private String room;
	private String extraAddress;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getExtraAddress() {
		return extraAddress;
	}

	public void setExtraAddress(String extraAddress) {
		this.extraAddress = extraAddress;
	}
}
