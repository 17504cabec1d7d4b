/*
 * Observable wrapper around the platform LocationManager that passes GPS and network fixes to its
 * Observers. initService must run first: it gets the system service and creates one listener per
 * provider. startService then subscribes each enabled provider, and stopService removes both
 * subscriptions and the GPS status listener. Each accepted fix is restamped with the current time,
 * stored in lastLocation by type, passed to GpsEncryptRequest.doInNative and then sent to
 * observers. A network fix, or the first GPS fix, cancels further GPS updates until startService
 * runs again.
 */
package com.zenvetix.tonglou.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import com.fenvovel.localproxy.request.GpsEncryptRequest;

import java.util.Observable;

public class LocationService extends Observable implements GpsStatus.Listener {
    /**
     * The TYPE_* values double as indices into lastLocation, whose length is TYPE_COUNT.
     */
    public static final int TYPE_GPS = 0;
    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_CELL_ID = 2;
    private static final int TYPE_COUNT = 3;

    /**
     * Minimum movement between updates, in meters, for both providers; GPS asks for updates every
     * 60000 ms and network every 120000 ms.
     */
    private static final int INTERVAL_METERS = 200;

    private static final int GPS_INTERVAL_MS = 60000;
    private static final int NETWORK_INTERVAL_MS = 120000;

    private Context context;
    private android.location.LocationManager locationManager;
    private LocationListener gpsProviderListener;
    private LocationListener networkProviderListener;

    /**
     * Entries stay null until a fix of that type arrives.
     */
    private Location[] lastLocation = new Location[TYPE_COUNT];

    private class LocationListener implements android.location.LocationListener {
        int type;

        LocationListener(int aType) {
            type = aType;
        }

        public void onLocationChanged(Location aLocation) {
            aLocation.setTime(System.currentTimeMillis());
            if (type == TYPE_GPS) {
                if (aLocation != null) {
                    aLocation.setTime(System.currentTimeMillis());
                    lastLocation[TYPE_GPS] = aLocation;
                    onLoactionChanged(aLocation, TYPE_GPS);
                }
            } else if (type == TYPE_NETWORK) {
                if (aLocation != null) {
                    aLocation.setTime(System.currentTimeMillis());
                    lastLocation[TYPE_NETWORK] = aLocation;
                    // A network fix stops the GPS subscription, so later fixes come only from the
                    // network provider.
                    locationManager.removeUpdates(gpsProviderListener);
                    onLoactionChanged(aLocation, TYPE_NETWORK);
                }
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * setChanged must come before notifyObservers, or java.util.Observable skips the notification.
     * Observers get the same object that was stored in lastLocation, after doInNative has run on
     * it.
     */
    public void onLoactionChanged(Location aLocation, int type) {
        GpsEncryptRequest encRequest = new GpsEncryptRequest(aLocation);
        encRequest.doInNative();
        setChanged();
        notifyObservers(aLocation);
    }

    public Location getLastLocation(int type) {
        // An out-of-range type falls back to the GPS slot; for example, getLastLocation(5) returns
        // lastLocation[TYPE_GPS].
        return (type >= TYPE_GPS && type < TYPE_COUNT) ? lastLocation[type] : lastLocation[TYPE_GPS];
    }

    /**
     * Before this runs, locationManager is null, so startService and stopService do nothing and
     * isGpsOn returns false.
     */
    public void initService(Context aContext) {
        context = aContext;
        locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsProviderListener = new LocationListener(TYPE_GPS);
        networkProviderListener = new LocationListener(TYPE_NETWORK);
    }

    public static boolean isLocationEnabled(Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, whereas isGpsOn also accepts the network provider.
        boolean ret = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return ret;
    }

    public boolean isGpsOn() {
        return locationManager != null && (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    public void startService() {
        if (locationManager != null) {
            // The status listener is added only when GPS is enabled, so the first-fix handling
            // below depends on it.
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS,
                        INTERVAL_METERS, gpsProviderListener);
                locationManager.addGpsStatusListener(this);
            }
            if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, NETWORK_INTERVAL_MS,
                        INTERVAL_METERS, networkProviderListener);
            }
        }
    }

    public void stopService() {
        if (locationManager != null) {
            locationManager.removeUpdates(gpsProviderListener);
            locationManager.removeUpdates(networkProviderListener);
            locationManager.removeGpsStatusListener(this);
        }
    }

    public void onGpsStatusChanged(int event) {
        switch (event) {
            // Only the first-fix event is handled: the last known GPS location is restamped and
            // broadcast in place of a regular update.
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Location location = locationManager
                        .getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                if (location != null) {
                    location.setTime(System.currentTimeMillis());
                    lastLocation[TYPE_GPS] = location;
                    // 定位成功，不需要再继续定位
                    locationManager.removeUpdates(gpsProviderListener);
                    onLoactionChanged(location, TYPE_GPS);
                }
                break;
        }
    }
}
