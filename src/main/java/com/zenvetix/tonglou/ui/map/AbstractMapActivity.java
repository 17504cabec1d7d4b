/*
 * Base activity that embeds a map view and a geocoder from the MapManager provider and connects
 * them to subclasses. onCreate initializes MapManager and lets the subclass build its layout. If
 * the subclass supplies a container, onCreate then creates the map view, adds it to that container
 * and runs initMapView only once the map reports it has loaded. Lifecycle callbacks are forwarded
 * to the map view whenever one exists. Lookups go through one lazily created geocoder, whose
 * results reach a shared GeocoderListener that matches them to pending request objects and calls
 * their listeners.
 */
package com.zenvetix.tonglou.ui.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.CommonActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMapActivity extends CommonActivity 
    implements IMapView.IInfoWindowAdapter
{
    public final double     DEFAULT_LAT_DELTA       = 0.013655;
    public final double     DEFAULT_LON_DELTA       = 0.013733;
    /**
     * Stays null when getMapContainerView returns null, which is why every lifecycle forwarder
     * below checks it.
     */
    private IMapView        mapView                 = null;
    private IGeocoder       geocoder                = null;
    /**
     * One listener per activity holds all pending geocode and reverse-geocode requests; it is
     * attached to the geocoder only when that geocoder is first created.
     */
    private GeocoderListener geocoderListener       = new GeocoderListener();
    
    /**
     * Runs before getMapContainerView is asked for the container, so any views the container lives
     * in can be built here.
     */
    protected abstract void onCreateDelegate(Bundle savedInstanceState);
    /**
     * Returning null skips creating the map view and the geocoder in onCreate.
     */
    protected abstract ViewGroup getMapContainerView();
    /**
     * Receives the new map view after it is added to its container and before the load-finished
     * listener is set.
     */
    protected abstract void onPreInitMapView(IMapView mapView);
    /**
     * Runs on the UI thread once the map reports its load finished, with the same Bundle that
     * onCreate received.
     */
    protected abstract void initMapView(Bundle savedInstanceState);
    
    /**
     * Final so the order stays fixed: MapManager is initialized before its provider is asked for
     * anything, the geocoder exists before the map view, and initMapView waits for the map's load
     * callback.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MapManager.getInstance().init(getApplicationContext());
        onCreateDelegate(savedInstanceState);
        ViewGroup mapContainer = getMapContainerView();
        if (mapContainer != null)
        {
            // Created eagerly here; otherwise getGeocoder would create it on the first request.
            getGeocoder();
            mapView = MapManager.getInstance().getProvider().createMapView(this);
            mapView.onCreate(savedInstanceState);
            mapView.setInfoWindowAdapter(this);
            mapContainer.addView(mapView.getView());
            onPreInitMapView(mapView);
            mapView.setOnMapStatusChangeListener(new IMapView.OnMapStatusChangeListener() {
                
                @Override
                public void onMapLoadFinish()
                {
                    // initMapView always goes through runOnUiThread, whatever thread delivers the
                    // load callback.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            initMapView(savedInstanceState);
                        }
                    });
                }
            });
        }
    }
    
    
    public final IMapView getMapView()
    {
        return this.mapView;
    }
    
    /**
     * Creates the geocoder from the MapManager provider on the first call and registers
     * geocoderListener with it at that point; later calls return the same instance.
     */
    public final IGeocoder getGeocoder()
    {
        if (this.geocoder == null)
        {
            this.geocoder = MapManager.getInstance().getProvider().createGeocoder(this);
            geocoder.setOnGecodeSearchListener(geocoderListener);
        }
        return this.geocoder;
    }
    
    /**
     * Builds two temporary Location objects and returns Location.distanceTo, the distance between
     * the points in meters.
     */
    public final float getDistance(double latitude0, double longitude0, double latitude1, double longitude1)
    {
        Location location0 = new Location("tonglou");
        Location location1 = new Location("tonglou");
        location0.setLatitude(latitude0);
        location0.setLongitude(longitude0);
        location1.setLatitude(latitude1);
        location1.setLongitude(longitude1);
        return location0.distanceTo(location1);
    }
    
    /**
     * Turns a zoom level into spans that double with each level: level 0 gives 0.003 by 0.0022 and
     * level 3 gives 0.024 by 0.0176. The int shift keeps the doubling only for levels 0 to 30.
     * Needs the map view that onCreate built.
     */
    public final void setMapLocation(double latitude, double longitude, int level, boolean animate)
    {
        Region region = new Region(latitude, longitude,
                0.003 * (1 << level), 
                0.0022 * (1 << level));
        getMapView().setRegion(region, animate);
    }
    
    /**
     * Centers the map on the point without passing any span.
     */
    public final void setMapLocation(double latitude, double longitude, boolean animate)
    {
        getMapView().setCenterLocation(
                LocationManager.createLocation(latitude, longitude), animate);
    }
    
    /**
     * Centers on the midpoint of the two placemarks and sets each span to 1.5 times their
     * separation, so both fit with a margin. For example, latitudes 39.90 and 39.94 give center
     * 39.92 and a latitude span of 0.06. Identical placemarks give zero spans.
     */
    public final void setMapRegion(PlacemarkBean placemark0, PlacemarkBean placemark1, boolean animate)
    {
        double latitude = (placemark0.getLat() + placemark1.getLat()) / 2;
        double longitude = (placemark0.getLon() + placemark1.getLon()) / 2;
        double latitudeDelta = 1.5 * Math.abs(placemark0.getLat() - placemark1.getLat());
        double longitudeDelta = 1.5 * Math.abs(placemark0.getLon() - placemark1.getLon());
        Region region = new Region(latitude,longitude,latitudeDelta,longitudeDelta);
        getMapView().setRegion(region, animate);
    }

 // ================ map life duration ================  
    @Override
    protected void onResume()
    {
        super.onResume();
        // The map view exists only when onCreate received a container; each forwarder below uses
        // the same guard.
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onResume();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onPause();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onDestroy();
        }
    }
    
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onSaveInstanceState(outState);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        IMapView mapView = getMapView();
        if (mapView != null)
        {
            mapView.onRestoreInstanceState(savedInstanceState);
        }
    }
// ================ \map life duration ================ 
    
// ================ info window usage ================    
    @Override
    public View getInfoContents(com.amap.api.maps2d.model.Marker marker)
    {
        // A marker without a title gets no custom contents, and null is returned.
        View infoContent = null;
        if (marker.getTitle() != null)
        {
            // Inflated without a parent; render then fills in the title and snippet.
            infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
            render(marker, infoContent);
        }
        return infoContent;
    }
    
    @Override
    public View getInfoWindow(com.amap.api.maps2d.model.Marker marker)
    {
        if (marker.getTitle() != null)
        {
            View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            render(marker, infoWindow);
        }
        return null;
    }
    
    /**
     * fill the title and snippet views of an info window from the marker
     */
    public void render(com.amap.api.maps2d.model.Marker marker, View view)
    {
        // Null or whitespace-only text hides the view with GONE so it takes no space; for example,
        // a snippet of three spaces collapses.
        TextView titleUi = (TextView) view.findViewById(R.id.title);
        titleUi.setText(marker.getTitle());
        titleUi.setVisibility((titleUi.getText().toString().trim().length() == 0) 
                ? View.GONE : View.VISIBLE);

        TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
        snippetUi.setText(marker.getSnippet());
        snippetUi.setVisibility((snippetUi.getText().toString().trim().length() == 0) 
                ? View.GONE : View.VISIBLE);
    }
    
    /**
     * get placemark from location
     */
    protected RgcRequest requestRgc(Location location, AbstractManager.INetworkDataListener<PlacemarkBean> resultListener)
    {
        // With a null listener the call does nothing and returns null. With a null location the
        // listener gets an immediate failure and the call also returns null, so only a non-null
        // return is still pending.
        RgcRequest rgcRequest = null;
        if (resultListener != null)
        {
            if (location == null)
            {
                resultListener.actionFinish(false, null, null);
            } 
            else
            {
                rgcRequest = new RgcRequest(location, resultListener);
                // The request is registered before the call so that a result delivered straight
                // away still finds it. Every request pending for the same location gets that
                // result.
                geocoderListener.addRgcRequest(rgcRequest);
                getGeocoder().reverseGeocode(location);
            }
        }
        return rgcRequest;
    }

    /**
     * get location from address message
     */
    protected GeocodeRequest requestGeocode(String address, String city, 
            AbstractManager.INetworkDataListener<Location> resultListener)
    {
        // Unless the listener, address and city are all non-null, nothing is sent, no callback
        // fires and null is returned.
        GeocodeRequest geocodeRequest = null;
        if (resultListener != null && address != null && city != null)
        {
            geocodeRequest = new GeocodeRequest(address, city, resultListener);
            geocoderListener.addGeoRequest(geocodeRequest);
            getGeocoder().geocode(address, city);
        } 
        return geocodeRequest;
    }
    
    /**
     * Pending reverse-geocode entry. cancel only sets a flag, so the request stays queued until a
     * matching result removes it; its listener is then skipped.
     */
    public static class RgcRequest
    {
        Location                                        location;
        AbstractManager.INetworkDataListener<PlacemarkBean> resultListener;
        boolean                                         isCanceled;
        public RgcRequest(Location location,
                AbstractManager.INetworkDataListener<PlacemarkBean> resultListener)
        {
            super();
            this.location = location;
            this.resultListener = resultListener;
        }
        
        public void cancel()
        {
            this.isCanceled = true;
        }
    }
    
    /**
     * Pending forward-geocode entry, matched to results by exact address and city; cancel works
     * the same way as for RgcRequest.
     */
    protected static class GeocodeRequest
    {
        String                                                          address;
        String                                                          city;
        AbstractManager.INetworkDataListener<Location>                 resultListener;
        boolean                                                         isCanceled;
        
        public GeocodeRequest(String address, String city,
                AbstractManager.INetworkDataListener<Location> resultListener)
        {
            super();
            this.address = address;
            this.city = city;
            this.resultListener = resultListener;
        }
        
        public void cancel()
        {
            this.isCanceled = true;
        }
    }
    
    /**
     * Keeps pending requests in two lists guarded by this object's monitor; each result answers
     * and removes every request it matches.
     */
    static class GeocoderListener implements 
        IGeocoder.OnGecodeSearchListener
    {
        private List<RgcRequest>            rgcRequests = new ArrayList<RgcRequest>();
        private List<GeocodeRequest>        geocodeRequests = new ArrayList<GeocodeRequest>();
        
        @Override
        public void onGetGeocodeResult(String address, String city, Location location,
                int errorCode)
        {
            synchronized (this)
            {
                GeocodeRequest geocodeRequest;
                // Walking backwards lets remove(i) drop an entry without skipping the one after
                // it.
                for (int i = geocodeRequests.size() - 1; i >= 0; i--)
                {
                    geocodeRequest = geocodeRequests.get(i);
                    // A failure that names no address answers every pending request.
                    if (address == null || geocodeRequest.address.equals(address) && geocodeRequest.city.equals(city))
                    {
                        if (!geocodeRequest.isCanceled)
                        {
                            // Success is judged only by a non-null location; errorCode is not
                            // consulted.
                            geocodeRequest.resultListener.actionFinish(location != null, location, null);
                        }
                        geocodeRequests.remove(i);
                    }
                }
            }
        }
        
        @Override
        public void onGetReverseGeocodeResult(Location location, ReverseGeocodeResult rgcResult,
                int errorCode)
        {
            // Converted once, before taking the lock, and shared by all matching requests.
            PlacemarkBean placemark = ReverseGeocodeResult.toPlacemark(rgcResult);
            synchronized (this)
            {
                RgcRequest rgcRequest;
                for (int i = rgcRequests.size() - 1; i >= 0; i--)
                {
                    rgcRequest = rgcRequests.get(i);
                    // A failure that names no spot answers every pending request.
                    if (location == null || LocationManager.isSameLocation(rgcRequest.location, location, false))
                    {
                        if (!rgcRequest.isCanceled)
                        {
                            // A null placemark reports failure; errorCode is not consulted here
                            // either.
                            rgcRequest.resultListener.actionFinish(placemark != null, placemark, null);
                        }
                        rgcRequests.remove(i);
                    }
                }
            }
        }
        
        public synchronized void addRgcRequest(RgcRequest rgcRequest)
        {
            rgcRequests.add(rgcRequest);
        }
        
        public synchronized void addGeoRequest(GeocodeRequest geocodeRequest)
        {
            geocodeRequests.add(geocodeRequest);
        }
    }
}
