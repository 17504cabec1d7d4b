/*
 * Describes a stored image asset: an id, a type, an int orientation and two size strings. The
 * static getSize parses the size string into a Size.
 */
package com.zenvetix.tonglou.data;

public class AssetInfo {

	private String assetId;
	private String type;
	private int orientation;
	private String size;
	private String smallSize;

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSmallSize() {
		return smallSize;
	}

	public void setSmallSize(String smallSize) {
		this.smallSize = smallSize;
	}

	/**
	 * Image orientation, numbered as the iOS client numbers it.
	 */
	public enum Orientation {
		/**
		 * Up has ordinal 0, so intValue gives 0; inserting constants before it would change the
		 * numbers stored in orientation.
		 */
		Up;

		public int intValue() {
			return ordinal();
		}
	}

	/**
	 * Parses the size string written by Size.sizeToString; a missing size gives 0 x 0.
	 */
	public static Size getSize(AssetInfo assetInfo) {
		// A null assetInfo is handled like a missing size, giving 0 x 0 instead of throwing.
		return Size.fromString(assetInfo != null ? assetInfo.getSize() : null);
	}
}
