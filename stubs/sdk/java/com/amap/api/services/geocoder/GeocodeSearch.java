// Stand-in for the AMap search SDK's GeocodeSearch: geocodes from and to the Places list and answers on the main looper with rCode 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public static final String AMAP = "amap";
    /** Beyond this distance from every known place a point gets no address. */
    private static final int KNOWN_RADIUS = 50000;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        // The query's coordinate type is never read, so a GPS point is handled as an AMap one
        // without the conversion the real service makes.
        Places.Place p = Places.nearest(query.getPoint());
        float d = Places.distance(query.getPoint(), p.point);
        RegeocodeAddress address = d > KNOWN_RADIUS ? null
                : new RegeocodeAddress(p, d <= query.radius ? p.name : "", Places.crossroads(query.getPoint(), 1000));
        final RegeocodeResult result = new RegeocodeResult(query, address);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 0);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> addresses = new ArrayList<>();
        for (Places.Place p : Places.search(query.getLocationName(), null, query.getCity(), null, 0)) {
            addresses.add(new GeocodeAddress(p.point));
        }
        final GeocodeResult result = new GeocodeResult(query, addresses);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(result, 0);
            }
        });
    }
}
