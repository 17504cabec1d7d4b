/*
 * Supplies map views, geocoders and driving-route lookups on top of the AMap 2D map and search
 * SDKs. Route results are stored in a static cache keyed by the ordered stop coordinates, so a
 * repeated request is answered at once without a new search. GaodeMapView wraps the SDK MapView in
 * a touch-reporting layout and pairs each app Marker with the SDK marker it created. It draws the
 * user position as its own marker, refreshed by a repeating timer task while follow mode is on.
 * Its SDK listeners are registered only in onCreate, and onResume and onPause start and stop the
 * follow task, so hosts must forward the lifecycle calls.
 */
package com.zenvetix.tonglou.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.MapRoute;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.util.TimerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Holds no state apart from the shared route cache; each view or geocoder it creates owns its own
 * SDK objects.
 */
public class GaodeMapProvider implements IMapProvider {

    final static String TAG = "GaodeMapProvider";

    /**
     * Shared by every provider instance. Nothing in this class removes entries; values come from
     * the drive and bus search callbacks below.
     */
    static Map<String, MapRoute> routeCache = new HashMap<>();

    @Override
    public void init(Context context) {

    }

    @Override
    public void clear() {

    }

    @Override
    public IMapView createMapView(Context context) {
        return new GaodeMapView(context);
    }

    @Override
    public IGeocoder createGeocoder(Context context) {
        return new Geocoder(context);
    }

    /**
     * Throws IllegalArgumentException for fewer than two stops or a null listener. On a cache hit
     * the listener is called synchronously, before this method returns; otherwise a driving search
     * runs asynchronously and the listener is called from the SDK callback.
     */
    @Override
    public void requestAddRoute(Context context, List<PlacemarkBean> addresses, String city, final IRouteSearchListener listener) {
        if (addresses == null || addresses.size() < 2) {
            throw  new IllegalArgumentException("At least two addresses are required");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Missing meaningful listener to handle response");
        }

        // The key joins every stop in order. For example, stops (31.2, 121.5) then (31.3, 121.6)
        // give "_31.2_121.5_31.3_121.6", so the same stops in another order miss the cache.
        String keyTemp = "";
        for (PlacemarkBean address : addresses) {
            keyTemp += "_" + address.getLat() + "_" + address.getLon();
        }
        final String key = keyTemp;
        final MapRoute mapRoute = routeCache.get(key);
        if (mapRoute != null) {
            listener.onRouteSearched(mapRoute, RouteResult.Success);
        } else {
            // A new RouteSearch per request ties each callback to its own key, endpoints and
            // listener.
            RouteSearch routeSearch = new RouteSearch(context);
            // The first stop is the origin and the last stop is the destination; any stops between
            // them become via points below.
            PlacemarkBean fromAddress = addresses.get(0);
            PlacemarkBean toAddress = addresses.get(addresses.size() - 1);
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(fromAddress.getLat(), fromAddress.getLon()),
                    new LatLonPoint(toAddress.getLat(), toAddress.getLon()));
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
                    // rCode 0 counts as success. The first bus path supplies the distance, and the
                    // result's taxi cost is stored as the cost. Other codes do not call the
                    // listener at all.
                    if (rCode == 0) {
                        BusPath busPath = busRouteResult.getPaths().get(0);
                        MapRoute mapRoute = new MapRoute(key, busRouteResult.getTaxiCost(), busPath.getDistance(), fromAndTo);
                        routeCache.put(key, mapRoute);
                        listener.onRouteSearched(mapRoute, RouteResult.Success);
                    }
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
                    // Picks the returned path with the smallest distance; for example, paths of
                    // 5200 and 4800 give 4800. Driving routes store a cost of 0. A failing code
                    // reports Fail with a null route and caches nothing.
                    if (rCode == 0) {
                        DrivePath shortestPah = Collections.min(result.getPaths(), new Comparator<DrivePath>() {
                            @Override
                            public int compare(DrivePath lhs, DrivePath rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }
                        });
                        MapRoute mapRoute = new MapRoute(key, 0, shortestPah.getDistance(), fromAndTo);
                        routeCache.put(key, mapRoute);
                        listener.onRouteSearched(mapRoute, RouteResult.Success);
                    } else {
                        listener.onRouteSearched(null, RouteResult.Fail);
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

                }
            });

            // Stays null when there are exactly two stops, so the query has no via points. With n
            // stops, indexes 1 to n-2 are added in their original order.
            List<LatLonPoint> viaPoints = null;
            if(addresses.size() >= 3) {
                for (int i = 1; i < addresses.size() - 1; i++) {
                    PlacemarkBean address = addresses.get(i);
                    if (viaPoints == null) {
                        viaPoints = new ArrayList<LatLonPoint>();
                    }
                    viaPoints.add(new LatLonPoint(address.getLat(), address.getLon()));
                }
            }
            // Uses the default driving strategy with no avoid areas; the answer arrives in
            // onDriveRouteSearched above.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, viaPoints, null, "");
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Returns null for a null input. Otherwise it returns a Location with only latitude and
     * longitude set, tagged with LOCATION_PROVIDER as its provider name.
     */
    static Location latlngToLocation(LatLng latLng) {
        Location location = null;
        if (latLng != null) {
            location = new Location(LOCATION_PROVIDER);
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }
        return location;
    }

    /**
     * Does the same conversion as latlngToLocation, but for the search SDK's point type.
     */
    static Location latlngPointToLocation(LatLonPoint latLonPoint) {
        Location location = null;
        if (latLonPoint != null) {
            location = new Location(LOCATION_PROVIDER);
            location.setLatitude(latLonPoint.getLatitude());
            location.setLongitude(latLonPoint.getLongitude());
        }
        return location;
    }

    /**
     * Adapts GeocodeSearch to IGeocoder. Requests go out asynchronously, and both SDK callbacks
     * are forwarded to the single registered listener; with no listener set, results are dropped.
     */
    private static class Geocoder implements IGeocoder {

        private OnGecodeSearchListener listener;

        private GeocodeSearch search;

        /**
         * The SDK listener is installed once here and reads the listener field only when a
         * callback fires, so setOnGecodeSearchListener may be called before or after a request is
         * sent.
         */
        public Geocoder(Context context) {
            search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    if (listener != null) {
                        // A null result, a missing address or a missing formatted address are each
                        // reported as a null location and a null result, with the SDK code passed
                        // through.
                        if (regeocodeResult == null) {
                            listener.onGetReverseGeocodeResult(null, null, i);
                        } else {
                            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                            ReverseGeocodeResult result = null;
                            if (address == null || address.getFormatAddress() == null) {
                                listener.onGetReverseGeocodeResult(null, null, i);
                            } else {
                                if (address != null) {
                                    result = new ReverseGeocodeResult();

                                    // The location comes from the original query point, not from
                                    // the matched address.
                                    result.setLocation(latlngPointToLocation(regeocodeResult.getRegeocodeQuery().getPoint()));
                                    result.setProvince(address.getProvince());
                                    result.setCity(address.getCity());
                                    result.setDistrict(address.getDistrict());
                                    if (address.getStreetNumber() != null) {
                                        result.setStreet(address.getStreetNumber().getStreet());
                                        result.setStreetNumber(address.getStreetNumber().getNumber());
                                    }
                                    // Strips a leading province and then a leading city from the
                                    // formatted address. For example, "ProvinceCityDistrict Road
                                    // 5" with province "Province" and city "City" becomes
                                    // "District Road 5". The province is checked first because it
                                    // comes before the city.
                                    String s = address.getFormatAddress();
                                    if (s != null) {
                                        if (s.startsWith(address.getProvince())) {
                                            s = s.substring(address.getProvince().length());
                                        }
                                        if (s.startsWith(address.getCity())) {
                                            s = s.substring(address.getCity().length());
                                        }
                                        result.setFormattedAddress(s);
                                    }
                                    result.setCityCode(address.getCityCode());
                                    result.setAdCode(address.getAdCode());

                                    // The display name falls back in this order: building name,
                                    // nearby crossroad, street plus number, then the full
                                    // formatted address.
                                    String name = address.getBuilding();
                                    // distance stays -1, so the crossroad test below reduces to
                                    // being under 20 metres from the query point.
                                    double distance = -1;
                                    LatLng originLatLng = new LatLng(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
                                    if (name == null || name.length() == 0) {
                                        // Only the first crossroad is checked. For example, one 15
                                        // metres away gives its two road names joined together,
                                        // while one 25 metres away is skipped.
                                        List<Crossroad> crossroads = address.getCrossroads();
                                        if (crossroads != null && crossroads.size() > 0) {
                                            LatLonPoint pt = crossroads.get(0).getCenterPoint();
                                            double tempDistance = AMapUtils.calculateLineDistance(originLatLng, new LatLng(pt.getLatitude(), pt.getLongitude()));
                                            if (tempDistance < 20 && (distance < 0 || tempDistance < distance)) {
                                                name = crossroads.get(0).getFirstRoadName() + crossroads.get(0).getSecondRoadName();
                                            }
                                        }
                                    }
                                    if (name == null || name.length() == 0) {
                                        if (address.getStreetNumber() != null) {
                                            name = address.getStreetNumber().getStreet() + address.getStreetNumber().getNumber();
                                        }
                                    }
                                    if (name == null || name.length() == 0) {
                                        name = address.getFormatAddress();
                                    }
                                    result.setName(name);
                                }
                                // The listener gets the query point both as the first argument and
                                // inside the result.
                                listener.onGetReverseGeocodeResult(latlngPointToLocation(regeocodeResult.getRegeocodeQuery().getPoint()), result, i);
                            }
                        }
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    // The location name and city are echoed back from the query. Only the first
                    // match's coordinates are passed on, or null when there are no matches.
                    if (listener != null) {
                        if (geocodeResult == null) {
                            listener.onGetGeocodeResult(null, null, null, i);
                            return;
                        }
                        List<GeocodeAddress> results = geocodeResult.getGeocodeAddressList();
                        listener.onGetGeocodeResult(geocodeResult.getGeocodeQuery().getLocationName(),
                                geocodeResult.getGeocodeQuery().getCity(),
                                (results == null || results.size() == 0)? null : latlngPointToLocation(results.get(0).getLatLonPoint()), i);
                    }
                }
            });
        }

        @Override
        public void setOnGecodeSearchListener(OnGecodeSearchListener listener) {
            this.listener = listener;
        }

        /**
         * location must be non-null. The query uses a 100-metre radius around the point with AMap
         * coordinates, and the answer arrives in onRegeocodeSearched.
         */
        @Override
        public void reverseGeocode(Location location) {
            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 100, GeocodeSearch.AMAP));
        }

        /**
         * The result arrives in onGeocodeSearched with the same address and city echoed back.
         */
        @Override
        public void geocode(String address, String city) {
            search.getFromLocationNameAsyn(new GeocodeQuery(address, city));
        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Wraps an SDK MapView behind IMapView. myMarker is the public handle for the user location:
     * adding, updating or removing it toggles location display or style instead of placing a map
     * marker. myMarker2 carries the user-location icon and is placed through addMarker and
     * removeMarker.
     */
    private static class GaodeMapView implements IMapView {

        private DispatchEventLayout dispatchEventLayout;
        private MapView mapView;
        private OnMarkerClickListener onMarkerClickListener;
        private OnMapClickListener onMapClickListener;
        private OnMapMoveListener onMapMoveListener;
        private OnMapStatusChangeListener onMapStatusChangeListener;

        /**
         * Handed out by getMyLocationMarker and matched by id in addMarker, updateMarker and
         * removeMarker.
         */
        private Marker myMarker = new Marker();
        /**
         * Holds one entry per app marker added, in insertion order; lookups scan it linearly by
         * id.
         */
        private List<MarkerItem> markerItems = new ArrayList<>();
        /**
         * True between the first ACTION_MOVE of a gesture and the action that ends it, so start
         * and finish are each reported once per drag.
         */
        private boolean moving = false;

        private boolean isMyLocationEnable;
        /**
         * Turned off by any camera move through setRegion or setCenterLocation and by a user drag.
         * The follow task turns it back on after its own recentering.
         */
        private boolean isFollowedMode;
        /**
         * The currently scheduled follow task, if any. A cancelled TimerTask cannot be scheduled
         * again, so a new one is built each time following starts.
         */
        private TimerTask followedModeTask;

        /**
         * The MapView fills the DispatchEventLayout, which is what getView returns, so every touch
         * passes the layout's listener before it reaches the map. myMarker2 is already set here
         * because field initializers run before the constructor body, even though it is declared
         * further down.
         */
        public GaodeMapView(Context context) {
            dispatchEventLayout = new DispatchEventLayout(context);
            mapView = new MapView(context);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mapView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dispatchEventLayout.addView(mapView);

            // The centred anchor (0.5, 0.5) puts the middle of the icon on the location. The
            // initial position is the last location LocationManager has.
            myMarker2.setIcon(new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.map_user_location)));
            myMarker2.setAnchorX(0.5f);
            myMarker2.setAnchorY(0.5f);
            myMarker2.setLocation(LocationManager.getInstance().getLastAvaiableLocation());
        }

        @Override
        public View getView() {
            return dispatchEventLayout;
        }

        @Override
        public Location getMyLocation() {
            return mapView.getMap().getMyLocation();
        }

        /**
         * Enabling requests one fresh fix and draws myMarker2 there; disabling removes it. Follow
         * mode is not changed here, but its task cancels itself on its next run once this flag is
         * false.
         */
        @Override
        public void setMyLocationEnabled(boolean isEnabled) {
            isMyLocationEnable = isEnabled;
            if (isEnabled) {
                updateUserLocation();
            } else {
                removeMarker(myMarker2);
            }
        }

        @Override
        public void setMyLocationButtonEnable(boolean enable) {
            // Exceptions from the SDK are printed and swallowed, so callers are not interrupted.
            try {
                mapView.getMap().getUiSettings().setMyLocationButtonEnabled(enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing unless location display is enabled.
         */
        @Override
        public void followUserLocation() {
            if (isMyLocationEnable) {
                isFollowedMode = true;
                checkAndStartFollowedMode();
            }
        }

        /**
         * Cancels any running follow task first, so at most one task from this view is active, and
         * schedules a new one only when follow mode is on. It is called on resume, so following
         * restarts after a pause.
         */
        private void checkAndStartFollowedMode() {
            if (followedModeTask != null) {
                followedModeTask.cancel();
            }
            if (isFollowedMode) {
                followedModeTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The task cancels itself once location display or follow mode is off, so
                        // turning either off needs no direct cancel call.
                        if (!isMyLocationEnable) {
                            cancel();
                        } else {
                            if (!isFollowedMode) {
                                cancel();
                            } else {
                                LocationManager.getInstance().requestLocationOnce(true, new LocationManager.ILocationListener() {
                                    @Override
                                    public void onUpdateLocation(final Location location) {
                                        // post runs the marker and camera work on the view's UI
                                        // thread. The flags are checked again there because they
                                        // may have changed while the fix was pending.
                                        mapView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isMyLocationEnable && isFollowedMode && location != null) {
                                                    myMarker2.setLocation(location);
                                                    // Removing and then re-adding recreates the SDK
                                                    // marker at the new position, because addMarker
                                                    // ignores a marker that is already listed.
                                                    removeMarker(myMarker2);
                                                    addMarker(myMarker2);
                                                    // setCenterLocation clears isFollowedMode, so it is
                                                    // set back to true on the next line; otherwise
                                                    // following would stop after one step.
                                                    setCenterLocation(location, false);
                                                    isFollowedMode = true;
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                };
                // Each run of the task requests one fresh fix; TimerUtil is given 0 and 5000 as
                // its timing arguments.
                TimerUtil.schedule(followedModeTask, 0, 5000);
            }
        }

        private Marker myMarker2 = new Marker();

        /**
         * Refreshes the drawn user position once without moving the camera; a null fix leaves the
         * marker where it is.
         */
        private void updateUserLocation() {
            LocationManager.getInstance().requestLocationOnce(true, new LocationManager.ILocationListener() {
                @Override
                public void onUpdateLocation(final Location location) {
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (location != null) {
                                myMarker2.setLocation(location);
                                removeMarker(myMarker2);
                                addMarker(myMarker2);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public boolean isMyLocationEnabled() {
            return isMyLocationEnable;
        }

        @Override
        public Marker getMyLocationMarker() {
            return myMarker;
        }

        /**
         * Builds bounds centred on the region; for example, latitude 30 with latitudeDelta 0.2
         * spans 29.9 to 30.1. It adds 10 pixels of padding, and any explicit move ends follow
         * mode.
         */
        @Override
        public void setRegion(Region region, boolean isAnimated) {
            isFollowedMode = false;
            MapView view = mapView;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(
                            new LatLng(region.latitude - region.latitudeDelta/2, region.longitude - region.longitudeDelta/2),
                            new LatLng(region.latitude + region.latitudeDelta/2, region.longitude + region.longitudeDelta/2)), 10);
            if (isAnimated) {
                view.getMap().animateCamera(cameraUpdate);
            } else {
                view.getMap().moveCamera(cameraUpdate);
            }
        }

        @Override
        public void setCenterLocation(Location location, boolean animate) {
            isFollowedMode = false;
            MapView view = mapView;
            CameraPosition oldPosition = view.getMap().getCameraPosition();
            CameraPosition newPosition = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), oldPosition.zoom, oldPosition.tilt, oldPosition.bearing);
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(newPosition);
            if (animate) {
                view.getMap().animateCamera(update);
            } else {
                view.getMap().moveCamera(update);
            }
        }

        @Override
        public Location getCenter() {
            // Converts the camera target to a Location, or returns null if the SDK reports no
            // target.
            return latlngToLocation(mapView.getMap().getCameraPosition().target);
        }

        @Override
        public double getLatitudeDelta() {
            return 0;
        }

        @Override
        public double getLongitudeDelta() {
            return 0;
        }

        @Override
        public int getMinZoomLevel() {
            // SDK zoom levels are floats, and the cast truncates them; for example, 3.5 becomes 3.
            return (int)mapView.getMap().getMinZoomLevel();
        }

        @Override
        public void setMinZoomLevel(int minZoomLevel) {

        }

        @Override
        public int getMaxZoomLevel() {
            return (int)mapView.getMap().getMaxZoomLevel();
        }

        @Override
        public void setMaxZoomLevel(int maxZoomLevel) {

        }

        @Override
        public int getZoomLevel() {
            // Truncates the float zoom; for example, 15.7 reports 15. Calling
            // setZoomLevel(getZoomLevel()) can therefore zoom out slightly.
            return (int)mapView.getMap().getCameraPosition().zoom;
        }

        @Override
        public void setZoomLevel(int zoomLevel) {
            // Moves without animation and leaves follow mode unchanged.
            mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }

        /**
         * Matches by id rather than by object identity, so a different Marker object with the same
         * id finds the stored entry. Returns null when nothing matches.
         */
        private MarkerItem itemByMarker(Marker marker) {
            for (MarkerItem item : markerItems) {
                if (item.marker.getId().equals(marker.getId())) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public void addMarker(Marker marker) {
            // Adding the my-location marker only turns location display on.
            if (marker.getId().equals(myMarker.getId())) {
                setMyLocationEnabled(true);
                return;
            }
            // A marker whose id is already listed is ignored, so adding it twice places only one
            // SDK marker. The icon must be a BitmapDrawable because it is cast to read its bitmap,
            // and the location must be set.
            if (itemByMarker(marker) == null) {
                MarkerOptions options = new MarkerOptions();
                options.title(marker.getTitle());
                options.snippet(marker.getSnippet());
                options.position(new LatLng(marker.getLocation().getLatitude(), marker.getLocation().getLongitude()));
                options.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)marker.getIcon()).getBitmap()));
                options.anchor(marker.getAnchorX(), marker.getAnchorY());
                // The SDK marker is kept alongside the app marker so that updates, removal and
                // click lookup can reach it.
                com.amap.api.maps2d.model.Marker marker2 = mapView.getMap().addMarker(options);
                MarkerItem item = new MarkerItem();
                item.marker = marker;
                item.gaodeMarker = marker2;
                markerItems.add(item);
            }
        }

        @Override
        public void updateMarker(Marker marker) {
            // For the my-location handle, only its icon is applied, as the SDK my-location style;
            // a null icon leaves the style at its defaults.
            if (marker.getId().equals(myMarker.getId())) {
                MyLocationStyle style = new MyLocationStyle();
                if (myMarker.getIcon() != null) {
                    style.myLocationIcon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)myMarker.getIcon()).getBitmap()));
                }
                mapView.getMap().setMyLocationStyle(style);
            } else {
                // Title, snippet and icon are read from the stored marker, while the position
                // comes from the argument. Unknown markers are ignored.
                MarkerItem item = itemByMarker(marker);
                if (item != null) {
                    item.gaodeMarker.setTitle(item.marker.getTitle());
                    item.gaodeMarker.setSnippet(item.marker.getSnippet());
                    item.gaodeMarker.setPosition(new LatLng(marker.getLocation().getLatitude(), marker.getLocation().getLongitude()));
                    item.gaodeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)item.marker.getIcon()).getBitmap()));
                }
            }
        }

        @Override
        public void removeMarker(Marker marker) {
            // Removing the my-location handle turns location display off instead of deleting a map
            // marker.
            if (marker.getId().equals(myMarker.getId())) {
                setMyLocationEnabled(false);
            } else {
                MarkerItem item = itemByMarker(marker);
                if (item != null) {
                    // Removes the marker from the map first, then drops the pairing so later
                    // lookups miss.
                    item.gaodeMarker.remove();
                    markerItems.remove(item);
                }
            }
        }

        @Override
        public void clear() {
            mapView.getMap().clear();
            markerItems = new ArrayList<>();
        }


        @Override
        public void refresh() {
            mapView.getMap().invalidate();
        }

        @Override
        public void setOnMarkerClickListener(OnMarkerClickListener listener) {
            onMarkerClickListener = listener;
        }

        @Override
        public void setOnMapClickListener(OnMapClickListener listener) {
            onMapClickListener = listener;
        }

        @Override
        public void setOnMapMoveListener(OnMapMoveListener listener) {
            onMapMoveListener = listener;
        }

        @Override
        public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
            onMapStatusChangeListener = listener;
        }

        @Override
        public void setInfoWindowAdapter(final IInfoWindowAdapter infoWindowAdapter) {
            if (mapView != null) {
                mapView.getMap().setInfoWindowAdapter(infoWindowAdapter);
            }
        }

        /**
         * Must run before the map is used: it passes the saved state to the MapView and installs
         * every SDK and touch listener. These listeners read the listener fields when events fire,
         * so the setters may be called before or after this method.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onCreate(Bundle savedInstanceState) {
            mapView.onCreate(savedInstanceState);

            AMap map = mapView.getMap();

            map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Forwarded only if a status listener is set when the map finishes loading.
                    if (onMapStatusChangeListener != null) {
                        onMapStatusChangeListener.onMapLoadFinish();
                    }
                }
            });

            map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                }
            });

            // Installed on DispatchEventLayout, which calls it for every event before the map
            // receives it.
            dispatchEventLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first move of a gesture ends follow mode, so the next follow step does
                    // not undo a user drag.
                    if(event.getAction() == MotionEvent.ACTION_MOVE && !moving)
                    {
                        isFollowedMode = false;

                        moving = true;
                        if(onMapMoveListener != null)
                            onMapMoveListener.onMapMoveStart();
                    }
                    if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) && moving)
                    {
                        moving = false;
                        if(onMapMoveListener != null)
                            onMapMoveListener.onMapMoveFinish();
                    }
                    // Returning false leaves the event to the map; DispatchEventLayout ignores
                    // this value anyway.
                    return false;
                }
            });

            map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(com.amap.api.maps2d.model.Marker arg0) {
                    // Maps the SDK marker back to its app marker by id. The app listener's return
                    // value decides whether the click is consumed, and clicks on markers not in
                    // the list return false.
                    if (onMarkerClickListener != null) {
                        for (MarkerItem item : markerItems) {
                            if (item.gaodeMarker.getId().equals(arg0.getId())) {
                                return onMarkerClickListener.onMarkerClick(item.marker);
                            }
                        }
                    }
                    return false;
                }
            });

            map.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    // The clicked point is passed on as a Location built by latlngToLocation.
                    if (onMapClickListener != null) {
                        onMapClickListener.onMapClick(latlngToLocation(arg0));
                    }
                }
            });

        }

        @Override
        public void onResume() {
            // Restarts the follow task if follow mode was on before the pause.
            mapView.onResume();
            checkAndStartFollowedMode();
        }

        @Override
        public void onPause() {
            // Cancelling the task without clearing isFollowedMode lets onResume restart following.
            mapView.onPause();
            if (followedModeTask != null) {
                followedModeTask.cancel();
            }
        }

        @Override
        public void onDestroy() {
            mapView.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            mapView.onSaveInstanceState(outState);
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
        }

        @Override
        public void onLowMemory() {
            mapView.onLowMemory();
        }

        @Override
        public void requestAddRoute(final Context context, List<PlacemarkBean> addresses, final int routeColor, final AbstractManager.INetworkDataListener<Void> resultCallback) {
            // Delegates to MapManager's current provider with an empty city. Exceptions thrown
            // while issuing the request are printed, and the callback is then not called.
            // Otherwise the callback gets true only for RouteResult.Success.
            try {
                MapManager.getInstance().getProvider().requestAddRoute(context, addresses, "", new IRouteSearchListener() {
                    @Override
                    public void onRouteSearched(final MapRoute result, RouteResult searchResult) {
                        handleRouteSearchResult(context, result, routeColor);
                        if (resultCallback != null) {
                            resultCallback.actionFinish(searchResult == RouteResult.Success, null, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleRouteSearchResult(Context context, MapRoute result, int routeColor) {

        }

    }

    /**
     * Links an app Marker to the SDK marker made for it; lookups in both directions compare their
     * ids.
     */
    private static class MarkerItem {
        public com.amap.api.maps2d.model.Marker gaodeMarker;
        public Marker marker;
    }

    /**
     * Provider name set on every Location built by the two converters.
     */
    private final static String LOCATION_PROVIDER = "GaodeMapView";

    // Hands every touch event to the registered listener before normal dispatch.
    static class DispatchEventLayout extends FrameLayout {
        /**
         * Set on ACTION_DOWN and cleared on ACTION_UP; every other action leaves it unchanged.
         */
        private boolean isInTouchMode;
        private OnTouchListener onTouchListener;

        public DispatchEventLayout(Context context) {
            super(context);
        }

        /**
         * Stores the listener instead of passing it to View. Through View, it would fire only for
         * touches this layout receives itself.
         */
        @Override
        public void setOnTouchListener(OnTouchListener l) {
            onTouchListener = l;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isInTouchMode = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isInTouchMode = false;
                    break;
                default:
                    break;
            }
            // The listener runs before the child MapView handles the event, and its return value
            // is ignored, so it can observe touches but not consume them.
            if (onTouchListener != null) {
                onTouchListener.onTouch(this, ev);
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
