/*
 * Provider-neutral geocoding service: a caller registers one listener and then issues forward or
 * reverse lookups. Each answer comes back through that listener together with the query that
 * produced it and an error code.
 */
package com.zenvetix.tonglou.ui.map;

import android.location.Location;

public interface IGeocoder
{
    void setOnGecodeSearchListener(OnGecodeSearchListener listener);
    
    void reverseGeocode(Location location);
    
    void geocode(String address, String city);
    
    void destroy();
    
    public interface OnGecodeSearchListener
    {
        /**
         * Value of errorCode when a lookup succeeded.
         */
        public static final int ERROR_CODE_NONE             = 0;
        
        void onGetGeocodeResult(String address, String city, Location location, int errorCode);
        
        void onGetReverseGeocodeResult(Location location, ReverseGeocodeResult rgcResult, int errorCode);
    }
}
