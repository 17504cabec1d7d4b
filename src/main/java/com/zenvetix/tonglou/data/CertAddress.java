/*
 * An address in client form. Where CertAddressBean holds only a user id, this holds the
 * UserInfoBean and ZoneBean objects themselves, plus name, zipcode, floor, room and extra-address
 * strings and a customAddress.
 */
package com.zenvetix.tonglou.data;

import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;

public class CertAddress {

	private UserInfoBean user;
	/**
	 * A ZoneBean, so the zone's name, coordinates and getFixedName label travel with the address.
	 */
	private ZoneBean zone;
	private String realName;
	private String zipcode;
	private String floor;
	private String room;
	private String extraAddress;
	/**
	 * CertAddressBean has no field of this name, so this value has no counterpart there.
	 */
	private String customAddress;

	public UserInfoBean getUser() {
		return user;
	}

	public void setUser(UserInfoBean user) {
		this.user = user;
	}

	public ZoneBean getZone() {
		return zone;
	}

	public void setZone(ZoneBean zone) {
		this.zone = zone;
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

	public String getCustomAddress() {
		return customAddress;
	}

	public void setCustomAddress(String customAddress) {
		this.customAddress = customAddress;
	}
}
