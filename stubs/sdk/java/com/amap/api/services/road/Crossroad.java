// Stand-in for the AMap search SDK's Crossroad: where two roads meet.
package com.amap.api.services.road;

import com.amap.api.services.core.LatLonPoint;

public class Crossroad {
    private final LatLonPoint centerPoint;
    private final String firstRoadName;
    private final String secondRoadName;

    public Crossroad(LatLonPoint centerPoint, String firstRoadName, String secondRoadName) {
        this.centerPoint = centerPoint;
        this.firstRoadName = firstRoadName;
        this.secondRoadName = secondRoadName;
    }

    public LatLonPoint getCenterPoint() {
        return centerPoint;
    }

    public String getFirstRoadName() {
        return firstRoadName;
    }

    public String getSecondRoadName() {
        return secondRoadName;
    }
}
