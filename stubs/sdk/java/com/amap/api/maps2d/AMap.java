// Stand-in for the AMap 2D map SDK's AMap (a renderer): keeps markers, camera and listeners, and calls them as the map moves or is tapped.
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No location source is ever set on this map, so it knows no location of its own. */
    public Location getMyLocation() {
        return null;
    }

    /**
     * Fixed at false in this stub, unlike the real map, which reports whether its my-location
     * layer is turned on.
     */
    public boolean isMyLocationEnabled() {
        return false;
    }

    /**
     * The style is ignored and no my-location layer is ever drawn in this stub, while the real map
     * draws one when that layer is on.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = camera;
        if (update.position != null) {
            c = update.position;
        } else if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            LatLng target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
            double fit = Math.min((w - 2 * update.padding) * 360 / (256 * (ne.longitude - sw.longitude)),
                    (h - 2 * update.padding) * 360 * Math.cos(Math.toRadians(target.latitude)) / (256 * (ne.latitude - sw.latitude)));
            c = new CameraPosition(target, (float) (Math.log(fit) / Math.log(2)), c.tilt, c.bearing);
        } else {
            c = new CameraPosition(c.target, update.zoom, c.tilt, c.bearing);
        }
        camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
        cameraChanged(true);
    }

    /**
     * Jumps straight to the new camera with no animation, unlike the real map. Listeners get both
     * the change and the finish callbacks within this same call.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.hideInfoWindow();
        view.invalidate();
    }

    public void invalidate() {
        view.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The map counts as loaded once the main looper runs the next message. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    void cameraChanged(boolean finished) {
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            if (finished) {
                cameraListener.onCameraChangeFinish(camera);
            }
        }
    }

    // Equirectangular view around the camera: pixels per degree of longitude, and latitude scaled by cos.
    private double scale() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    private double cos() {
        return Math.cos(Math.toRadians(camera.target.latitude));
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) * cos() / scale(),
                camera.target.longitude + (x - view.getWidth() / 2f) / scale());
    }

    void panBy(float dx, float dy) {
        camera = new CameraPosition(fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy), camera.zoom, camera.tilt, camera.bearing);
        cameraChanged(false);
    }

    /**
     * Markers are placed with a flat projection around the camera, not the Web Mercator projection
     * the real map uses. Away from the centre they therefore land somewhat off from where the real
     * SDK draws them.
     */
    RectF bounds(Marker marker) {
        MarkerOptions o = marker.options;
        float x = (float) (view.getWidth() / 2f + (o.position.longitude - camera.target.longitude) * scale());
        float y = (float) (view.getHeight() / 2f - (o.position.latitude - camera.target.latitude) * scale() / cos());
        Bitmap b = o.icon == null ? null : o.icon.bitmap;
        float w = b == null ? 0 : b.getWidth(), h = b == null ? 0 : b.getHeight();
        return new RectF(x - w * o.anchorU, y - h * o.anchorV, x + w * (1 - o.anchorU), y + h * (1 - o.anchorV));
    }

    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (bounds(marker).contains(x, y)) {
                if (markerListener == null || !markerListener.onMarkerClick(marker)) {
                    view.showInfoWindow(marker, infoWindowAdapter);
                }
                return;
            }
        }
        view.hideInfoWindow();
        if (clickListener != null) {
            clickListener.onMapClick(fromScreen(x, y));
        }
    }
}
