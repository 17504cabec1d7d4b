/*
 * Factory for one map backend. After init it creates map views and geocoders for a Context, and it
 * can search a route through a list of placemarks in a city. The route and a Success or Fail
 * outcome go to an IRouteSearchListener.
 */
package com.zenvetix.tonglou.ui.map;

import android.content.Context;

import com.zenvetix.tonglou.bean.MapRoute;
import com.zenvetix.tonglou.bean.PlacemarkBean;

import java.util.List;

public interface IMapProvider
{
    
    public enum RouteResult
    {
        Success, Fail
    }
    
    void init(Context context);
    
    void clear();
    
    IMapView createMapView(Context context);
    
    IGeocoder createGeocoder(Context context);
    
    void requestAddRoute(Context context, List<PlacemarkBean> sortedPlacemarks, String city, IRouteSearchListener listener);
    
    public interface IRouteSearchListener
    {
        void onRouteSearched(MapRoute route, RouteResult result);
    }
}
