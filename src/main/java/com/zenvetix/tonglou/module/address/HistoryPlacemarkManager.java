/*
 * Keeps the recently chosen placemarks, newest first and at most ten. initDelegate loads them from
 * the "KEY_PLACEMARK_HISTORY" file, and they are written back only when store is called. clear
 * drops the list and isMemoryReleased reports that, so add needs initDelegate to have run first.
 */
package com.zenvetix.tonglou.module.address;

import android.content.Context;

import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryPlacemarkManager extends AbstractManager {
    private static HistoryPlacemarkManager instance = new HistoryPlacemarkManager();

    private List<PlacemarkBean> places;

    public List<PlacemarkBean> getPlaces() {
        return places;
    }

    public static HistoryPlacemarkManager getInstance() {
        return instance;
    }

    @Override
    protected void initDelegate(Context context) {
        String json = FileUtil.loadString(context, "KEY_PLACEMARK_HISTORY");
        if (json != null) {
            places = JsonUtil.fromJsonStringToList(json, PlacemarkBean.class);
        }
        if (places == null) {
            places = new ArrayList<PlacemarkBean>();
        }
    }

    public void store(Context context) {
        if (places != null) {
            FileUtil.save(context, "KEY_PLACEMARK_HISTORY", places);
        }
    }

    @Override
    protected boolean isMemoryReleased() {
        return places == null;
    }

    @Override
    public void clear() {
        places = null;
    }

    public void add(PlacemarkBean placemark) {
        for (int i = 0; i < places.size(); i++) {
            PlacemarkBean tempPlacemark = places.get(i);
            // A match by identity or by case-insensitive name is moved to the front and replaced
            // by the new object, so names never repeat.
            if (tempPlacemark == placemark || tempPlacemark.getName().equalsIgnoreCase(placemark.getName())) {
                places.remove(tempPlacemark);
                places.add(0, placemark);
                return;
            }
        }
        // With ten entries the oldest is dropped before inserting: size 10 becomes 9, then 10
        // again.
        if (places.size() > 9) {
            places.remove(places.size() - 1);
        }
        places.add(0, placemark);
    }

}
