/*
 * Pairs a city string with a description string; both are plain fields with getters and setters.
 */
package com.zenvetix.tonglou.bean;

public class PlateLimitationCityBean {

	private String city;
	private String desc;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
