/*
 * A node of a division tree: a code, a name, an int type and a coordinate, with child Divisions in
 * subdivisions, so a whole hierarchy nests in one object.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class Division {

	private String code;
	private String name;
	private int type;
	private double latitude;
	private double longitude;
	/**
	 * Null or empty at a leaf; walking the tree means recursing into each child's own
	 * subdivisions.
	 */
	private List<Division> subdivisions;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<Division> getSubdivisions() {
		return subdivisions;
	}

	public void setSubdivisions(List<Division> subdivisions) {
		this.subdivisions = subdivisions;
	}
}
