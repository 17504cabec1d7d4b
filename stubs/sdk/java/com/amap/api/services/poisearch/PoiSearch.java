// Stand-in for the AMap search SDK's PoiSearch: finds places by keyword, type, city or circle in the Places list and answers on the main looper with rCode 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String query, ctgr, city;
        private int pageNum, pageSize = 20;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which sends the query to the AMap web service, this stub filters the
     * local Places list and never uses the network.
     */
    public void searchPOIAsyn() {
        List<Places.Place> found = Places.search(query.query, query.ctgr, query.city,
                bound == null ? null : bound.center, bound == null ? 0 : bound.radius);
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            page.add(new PoiItem(found.get(i)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // Success (rCode 0) is always reported, even for an empty page, whereas the AMap
                // SDK can report error codes.
                listener.onPoiSearched(new PoiResult(page), 0);
            }
        });
    }
}
