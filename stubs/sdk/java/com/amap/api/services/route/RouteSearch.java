// Stand-in for the AMap search SDK's RouteSearch: a driving route through the given points, its length the sum of the great-circle legs, answered on the main looper with rCode 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedBy;

        /**
         * The mode, avoid polygons and avoid road are dropped here; the AMap SDK sends them with
         * its route request.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedBy;
        }
    }

    public static final int DrivingDefault = 0;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.fromAndTo.from);
        if (query.passedBy != null) {
            points.addAll(query.passedBy);
        }
        points.add(query.fromAndTo.to);
        float distance = 0;
        // The length sums the straight legs through the waypoints instead of the road route the
        // AMap service returns.
        for (int i = 1; i < points.size(); i++) {
            distance += Places.distance(points.get(i - 1), points.get(i));
        }
        final DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(distance)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(result, 0);
            }
        });
    }
}
