// Stand-in for the AMap 2D map SDK's LatLngBounds: the box between two corners.
package com.amap.api.maps2d.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
