// Stand-in for the AMap 2D map SDK's CameraUpdate: a camera change the AMap stand-in applies.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;
    final float zoom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding, float zoom) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
        this.zoom = zoom;
    }
}
