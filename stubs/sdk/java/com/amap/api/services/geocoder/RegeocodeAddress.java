// Stand-in for the AMap search SDK's RegeocodeAddress: the nearest place's address, its building when the point is at it, and the crossroads near the point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.Places;
import com.amap.api.services.road.Crossroad;

import java.util.List;

public class RegeocodeAddress {
    private final Places.Place place;
    private final String building;
    private final List<Crossroad> crossroads;

    RegeocodeAddress(Places.Place place, String building, List<Crossroad> crossroads) {
        this.place = place;
        this.building = building;
        this.crossroads = crossroads;
    }

    public String getFormatAddress() {
        return place.province + (place.city.equals(place.province) ? "" : place.city) + place.district
                + place.street + place.number + building;
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getCityCode() {
        return place.cityCode;
    }

    public String getAdCode() {
        return place.adcode;
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber(place.street, place.number);
    }

    public String getBuilding() {
        return building;
    }

    public List<Crossroad> getCrossroads() {
        return crossroads;
    }
}
