package com.zenvetix.tonglou.module.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.util.PlacemarkUtil;

import java.util.List;

/**
 * Rows of places found by the address search, or of history places when isHistory is set.
 * History rows carry the history icon; found rows the icon of their kind of stop.
 */
public class AddressSearchAdapter extends BaseAdapter {

    private List<PlacemarkBean> placemarks;
    private boolean isHistory;

    public void update(List<PlacemarkBean> placemarks, boolean isHistory) {
        this.placemarks = placemarks;
        this.isHistory = isHistory;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return placemarks == null ? 0 : placemarks.size();
    }

    /**
     * Null for a position past the rows, such as a footer the list adds.
     */
    @Override
    public Object getItem(int position) {
        return position < getCount() ? placemarks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_carpool_pick_from_address, parent, false);
        }
        PlacemarkBean placemark = placemarks.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(placemark.getName() != null ? placemark.getName() : placemark.getAddress());
        ((TextView) convertView.findViewById(R.id.address)).setText(placemark.getAddress());

        int icon = 0;
        if (isHistory) {
            icon = R.drawable.navbar_history;
        } else {
            switch (PlacemarkUtil.getPlacemarkType(placemark)) {
            case PlacemarkUtil.TYPE_BUS:
                icon = R.drawable.carpool_pick_address_bus;
                break;
            case PlacemarkUtil.TYPE_SUBWAY:
                icon = R.drawable.carpool_pick_address_metro;
                break;
            case PlacemarkUtil.TYPE_PARKING:
                icon = R.drawable.carpool_pick_address_parking;
                break;
            default:
                break;
            }
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icon);
        // No divider under the last row.
        convertView.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
