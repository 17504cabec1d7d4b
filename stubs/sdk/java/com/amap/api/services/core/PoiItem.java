// Stand-in for the AMap search SDK's PoiItem: one place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final Places.Place place;

    public PoiItem(Places.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.name;
    }

    public String getSnippet() {
        return place.street + place.number;
    }

    public String getAdName() {
        return place.district;
    }

    public String getCityName() {
        return place.city;
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getAdCode() {
        return place.adcode;
    }

    public LatLonPoint getLatLonPoint() {
        return place.point;
    }
}
