/*
 * Classifies a placemark as parking, subway, bus or unknown by keywords in its name.
 */
package com.zenvetix.tonglou.util;

import com.zenvetix.tonglou.bean.PlacemarkBean;

public class PlacemarkUtil {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BUS = 1;
	public static final int TYPE_SUBWAY = 2;
	public static final int TYPE_PARKING = 3;
	
	public static final int getPlacemarkType(PlacemarkBean address) {
		if (address == null || address.getName() == null) {
			return TYPE_UNKNOWN;
		}
		
		String name = address.getName();
		// Parking keywords are tested first, so a name holding both parking and bus keywords
		// counts as parking.
		if (name.contains("停车") || name.contains("车库")) {
			return TYPE_PARKING;
		} else if (name.contains("地铁") || name.contains("轻轨")) {
			return TYPE_SUBWAY;
		} else if (name.contains("公交")) {
			return TYPE_BUS;
		}
		
		return TYPE_UNKNOWN;
	}

}
