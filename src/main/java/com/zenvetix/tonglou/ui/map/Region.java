/*
 * Plain mutable map area: a center latitude and longitude plus latitude and longitude spans in the
 * same degree units, as built by setMapLocation and setMapRegion in AbstractMapActivity.
 */
package com.zenvetix.tonglou.ui.map;

public class Region
{
    public double latitude;
    
    public double longitude;
    
    public double latitudeDelta;
    
    public double longitudeDelta;

    /**
     * Leaves all four values at 0.0.
     */
    public Region()
    {
        super();
    }

    public Region(double latitude, double longitude, double latitudeDelta,
            double longitudeDelta)
    {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.latitudeDelta = latitudeDelta;
        this.longitudeDelta = longitudeDelta;
    }
}
