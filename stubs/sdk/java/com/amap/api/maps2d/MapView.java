// Stand-in for the AMap 2D map SDK's MapView (a renderer): a plain view that draws the markers over a blank ground, pans on drag and passes taps to its AMap.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private float downX, downY, lastX, lastY;
    private boolean dragged;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Every lifecycle call does nothing in this stub. The real MapView needs each one forwarded
     * from its host, starting with onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat fill takes the place of the map tiles the real view loads and draws.
        canvas.drawColor(0xFFF2EFE9);
        for (Marker marker : map.markers) {
            if (marker.options.icon != null && marker.options.icon.bitmap != null) {
                canvas.drawBitmap(marker.options.icon.bitmap, null, map.bounds(marker), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Only one-finger drag and tap are handled; the real view also zooms by pinch and double
        // tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged || Math.hypot(x - downX, y - downY) > 8) {
                    dragged = true;
                    hideInfoWindow();
                    map.panBy(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.cameraChanged(true);
                } else {
                    map.tap(x, y);
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    void showInfoWindow(Marker marker, AMap.InfoWindowAdapter adapter) {
        hideInfoWindow();
        View v = adapter == null ? null : adapter.getInfoWindow(marker);
        if (v == null && adapter != null) {
            v = adapter.getInfoContents(marker);
        }
        if (v != null) {
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            RectF r = map.bounds(marker);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (r.centerX() - v.getMeasuredWidth() / 2f);
            lp.topMargin = (int) (r.top - v.getMeasuredHeight());
            addView(infoWindow = v, lp);
        }
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }
}
