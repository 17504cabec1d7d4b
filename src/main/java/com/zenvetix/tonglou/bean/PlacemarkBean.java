/*
 * A place with name, address, lat/lon doubles and province, city, county and adcode strings.
 * getFixedName derives a display label and is marked @JsonIgnore, so Jackson neither writes nor
 * expects a fixedName property.
 */
package com.zenvetix.tonglou.bean;

import org.codehaus.jackson.annotate.JsonIgnore;

public class PlacemarkBean {

	private String name;
	private String address;
	/**
	 * Primitive doubles, so a missing coordinate reads as 0.0 and cannot be told apart from a real
	 * zero.
	 */
	private double lat;
	private double lon;
	private String province;
	private String city;
	private String county;
	private String adcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	/**
	 * The name to show: the name, or the address when there is no name.
	 */
	@JsonIgnore
	public String getFixedName() {
		// trim() is used only to test for blank text. A name of only spaces falls back to address,
		// a non-blank name is returned untrimmed, and if both are missing the result is null.
		return name != null && name.trim().length() > 0 ? name : address;
	}
}
