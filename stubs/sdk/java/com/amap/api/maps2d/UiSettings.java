// Stand-in for the AMap 2D map SDK's UiSettings: the map's own controls, which this stand-in does not draw.
package com.amap.api.maps2d;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
