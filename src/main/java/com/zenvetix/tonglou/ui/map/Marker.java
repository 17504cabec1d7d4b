package com.zenvetix.tonglou.ui.map;

import android.graphics.drawable.Drawable;
import android.location.Location;

import java.util.UUID;

/**
 * A map marker independent of the map backend. Map views match markers by id, which each marker
 * gets once when it is created. The icon must be a BitmapDrawable for GaodeMapProvider.
 */
public class Marker {

    private final String id = UUID.randomUUID().toString();
    private Location location;
    private Drawable icon;
    private float anchorX;
    private float anchorY;
    private String title;
    private String snippet;
    private Object object;

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Any object the caller attaches, handed back with marker clicks.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
