// Stand-in for the AMap search SDK's BusPath: one transit path and its length in metres (no bus search is made here).
package com.amap.api.services.route;

public class BusPath {
    private float distance;

    public float getDistance() {
        return distance;
    }
}
