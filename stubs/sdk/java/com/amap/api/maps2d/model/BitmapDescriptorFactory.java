// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: wraps a bitmap for a marker.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
