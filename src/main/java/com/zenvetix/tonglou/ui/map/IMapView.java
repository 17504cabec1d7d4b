/*
 * Backend-neutral map widget contract. It mirrors the activity lifecycle, exposes a View for
 * embedding, manages markers and listeners, and moves the camera by center, Region or zoom level.
 * Info window rendering stays tied to the AMap 2D API, because IInfoWindowAdapter extends
 * AMap.InfoWindowAdapter.
 */
package com.zenvetix.tonglou.ui.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;

import java.util.List;

public interface IMapView
{
    /**
     * Implementers such as AbstractMapActivity receive AMap 2D markers here, not the Marker type
     * used by the methods of this interface.
     */
    public interface IInfoWindowAdapter extends AMap.InfoWindowAdapter
    {
    }
    
    public interface OnMapStatusChangeListener
    {
        /**
         * AbstractMapActivity runs initMapView only after this call.
         */
        void onMapLoadFinish();
    }
    
    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }
    
    public interface OnMapClickListener
    {
        void onMapClick(Location location);
    }
    
    public interface OnMapMoveListener
    {
        void onMapMoveStart();
        
        void onMapMoveFinish();
    }
    
    /**
     * AbstractMapActivity calls each of these lifecycle methods from the matching activity
     * callback.
     */
    void onCreate(Bundle StateInstance);
    
    void onResume();
    
    void onPause();
    
    void onDestroy();
    
    void onLowMemory();
    
    void onSaveInstanceState(Bundle outState);
    
    void onRestoreInstanceState(Bundle bundle);
    
    void clear();
    
    void addMarker(Marker marker);
    
    void updateMarker(Marker marker);

    void removeMarker(Marker marker);
    
    void setOnMapStatusChangeListener(OnMapStatusChangeListener listener);
    
    void setOnMarkerClickListener(final OnMarkerClickListener listener);
    
    void setOnMapMoveListener(OnMapMoveListener listener);
    
    void setOnMapClickListener(OnMapClickListener listener);
    
    /**
     * The Region supplies a center plus latitude and longitude spans.
     */
    void setRegion(Region region, boolean animate);
    
    void setCenterLocation(Location loc, boolean animate);

    void followUserLocation();
    
    int getMaxZoomLevel();
    
    int getMinZoomLevel();
    
    void setMaxZoomLevel(int level);
    
    void setMinZoomLevel(int level);
    
    int getZoomLevel();
    
    void setZoomLevel(int level);
    
    Location getMyLocation();
    
    Marker getMyLocationMarker();

    Location getCenter();
    
    boolean isMyLocationEnabled();
    
    void setMyLocationButtonEnable(boolean enabled);
    
    void setMyLocationEnabled(boolean enabled);

    double getLongitudeDelta();

    double getLatitudeDelta();

    /**
     * The view that AbstractMapActivity adds to its map container.
     */
    View getView();
    
    void refresh();
    
    void setInfoWindowAdapter(IInfoWindowAdapter adapter);
    
    void requestAddRoute(Context context, List<PlacemarkBean> placemarks, int routeType, AbstractManager.INetworkDataListener<Void> resultListener);
}
