/*
 * Holds the fields of a reverse geocode answer, filled through setters by whichever map backend
 * ran the lookup. Its static toPlacemark turns them into the app's PlacemarkBean.
 */
package com.zenvetix.tonglou.ui.map;

import android.location.Location;

import com.zenvetix.tonglou.bean.PlacemarkBean;

/**
 * The answer of a reverse geocode, independent of the map backend.
 */
public class ReverseGeocodeResult {

    /**
     * The setters only store values; nothing here reads street, streetNumber or cityCode, because
     * toPlacemark does not copy them into the placemark.
     */
    private Location location;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String formattedAddress;
    private String cityCode;
    private String adCode;
    private String name;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null in, null out. The district becomes the county and the formatted address the address; a
     * result without a location keeps coordinates at 0.
     */
    public static PlacemarkBean toPlacemark(ReverseGeocodeResult result) {
        if (result == null) {
            return null;
        }
        // A new placemark is built on each call and the result is left unchanged, so the two can
        // be edited separately.
        PlacemarkBean placemark = new PlacemarkBean();
        placemark.setName(result.name);
        placemark.setAddress(result.formattedAddress);
        placemark.setProvince(result.province);
        placemark.setCity(result.city);
        // Fields map by position, not by name: district fills county, adCode fills adcode and
        // formattedAddress fills address.
        placemark.setCounty(result.district);
        placemark.setAdcode(result.adCode);
        // Latitude and longitude come from the same Location, so they are set together or not at
        // all.
        if (result.location != null) {
            placemark.setLat(result.location.getLatitude());
            placemark.setLon(result.location.getLongitude());
        }
        return placemark;
    }
}
