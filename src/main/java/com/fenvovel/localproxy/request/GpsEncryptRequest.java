/*
 * Wraps a Location and rewrites its latitude and longitude in place using a native encrypt routine
 * that is loaded when the class initializes. doInNative scales the coordinates to integers and
 * passes them, along with a constant third value, to encrypt. It scales the output back and
 * changes the Location only if the call succeeds and both results lie strictly within (-180, 180).
 */
package com.fenvovel.localproxy.request;

import android.location.Location;

public class GpsEncryptRequest 
{
/**
 * Held by reference, so doInNative mutates the caller's own Location object.
 */
private final Location gpsData;

    static
    {
        // Runs once at class initialization, before any instance exists, so the native encrypt
        // method can resolve; if the library fails to load, the class cannot be used.
        System.loadLibrary("OMS_HYBRID_ENGINE_JNIUTILS");
    }

    /**
     * @return the gpsData
     */
    public Location getGpsData()
    {
        return gpsData;
    }

    public GpsEncryptRequest(final Location gpsData)
    {
        super();
        this.gpsData = gpsData;
    }

    
    /**
     * Encrypts the location's coordinates in place through the native library;
     * the result is only applied when both values stay within (-180, 180).
     */
    public void doInNative()
    {

        if (null != gpsData)
        {

            final int degreesPrecision = 100000;
            final int[] encryptedFix = new int[3];

            // Scaling by 100000 and casting truncates toward zero, so 39.912345 becomes 3991234.
            final int latInDegreesPrecision = (int) (gpsData.getLatitude() * degreesPrecision);
            final int lonInDegreesPrecision = (int) (gpsData.getLongitude() * degreesPrecision);
            long utcDateMseconds = 1341456000000L;

            int secondsSinceJulianEpochWithInOneTenthPrecision = (int) (utcDateMseconds / 10L);

            final int[] fix =
            { latInDegreesPrecision, lonInDegreesPrecision, secondsSinceJulianEpochWithInOneTenthPrecision };


            // A false return leaves the Location untouched.
            if (!this.encrypt(fix, encryptedFix))
            {
                return;
            }
            // Reverses the scaling: for example, 3991234 gives 39.91234.
            double newLatInDegreePrecision = encryptedFix[0] / 100000.0;
            double newLonInDegreePrecision = encryptedFix[1] / 100000.0;

            
            if ((newLatInDegreePrecision < 180 && newLatInDegreePrecision > -180)&&(newLonInDegreePrecision < 180 && newLonInDegreePrecision > -180))
            {
                gpsData.setLatitude(newLatInDegreePrecision);
                gpsData.setLongitude(newLonInDegreePrecision);
            }

        }

    }
    
    
    /**
     * 
     * @param gpsData GPS data with location,timestamp
     * @param encryptedFix receives the encrypted values
     * 
     */
    public native boolean encrypt(int[] gpsData,int[] encryptedFix);
    
}
