// Stand-in for the Baidu location SDK's LocationClient (a device): start() and requestLocation() post a fix (locType 61 with GPS open, else 161) at System property tonglou.location ("lat,lon", default 39.9087,116.3975) to its listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this(context, new LocationClientOption());
    }

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** @return 0 when a fix is on its way, 1 when not started, 2 when no listener is registered */
    public synchronized int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        String[] at = System.getProperty("tonglou.location", "39.9087,116.3975").split(",");
        final BDLocation location = new BDLocation(option.openGps ? 61 : 161, Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
        final List<BDLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener l : targets) {
                l.onReceiveLocation(location);
            }
        });
        return 0;
    }
}
