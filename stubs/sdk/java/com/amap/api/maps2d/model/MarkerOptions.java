// Stand-in for the AMap 2D map SDK's MarkerOptions: what a marker shows and where.
package com.amap.api.maps2d.model;

public final class MarkerOptions {
    public String title;
    public String snippet;
    public LatLng position;
    /**
     * Left null, this stub neither draws the marker nor lets it be tapped, unlike the real SDK's
     * default pin.
     */
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1f;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
