// Stand-in for the AMap search SDK's BusRouteResult: transit paths and a taxi fare (no bus search is made here).
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
    private List<BusPath> paths;
    private float taxiCost;

    public List<BusPath> getPaths() {
        return paths;
    }

    public float getTaxiCost() {
        return taxiCost;
    }
}
