// Stand-in for the AMap 2D map SDK's MyLocationStyle: the look of the my-location layer, which this stand-in does not draw.
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }
}
