// Stand-in for the AMap 2D map SDK's Marker: a marker on the AMap stand-in, redrawn when it changes.
package com.amap.api.maps2d.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private static int count;
    private final String id = "Marker" + ++count;
    public final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;

    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setTitle(String title) {
        options.title(title);
    }

    public void setSnippet(String snippet) {
        options.snippet(snippet);
    }

    public void setPosition(LatLng position) {
        options.position(position);
        view.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        view.invalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
