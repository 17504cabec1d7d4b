/*
 * Presents search results, each row showing a zone's name and address. With no zones the list is
 * either empty or holds a single add-zone row, depending on the loading and showAddZone flags
 * passed to update. The same row layout serves both cases, and getItem returns null for the
 * add-zone row.
 */
package com.zenvetix.tonglou.module.zone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.ZoneBean;

import java.util.List;

/**
 * Rows of found zones. With no zones, and once no search is loading, a single row offers to add a
 * new zone when showAddZone is set.
 */
public class ZoneAdapter extends BaseAdapter {

	private List<ZoneBean> zones;
	private boolean isLoading;
	private boolean showAddZone;

	/**
	 * All three values are replaced together and the list redraws at once.
	 */
	public void update(List<ZoneBean> zones, boolean isLoading, boolean showAddZone) {
		this.zones = zones;
		this.isLoading = isLoading;
		this.showAddZone = showAddZone;
		notifyDataSetChanged();
	}

	public boolean isZonesEmpty() {
		return zones == null || zones.isEmpty();
	}

	public List<ZoneBean> getZones() {
		return zones;
	}

	@Override
	public int getCount() {
		if (isZonesEmpty()) {
			// Empty zones with showAddZone true and loading false give one row; while loading, or
			// with showAddZone false, the count is 0.
			return showAddZone && !isLoading ? 1 : 0;
		}
		return zones.size();
	}

	/**
	 * Null for the add-zone row.
	 */
	@Override
	public Object getItem(int position) {
		return isZonesEmpty() ? null : zones.get(position);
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
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
		TextView addressTextView = (TextView) convertView.findViewById(R.id.address);
		ZoneBean zone = (ZoneBean) getItem(position);
		// Null means the add-zone row, shown with fixed prompt text.
		if (zone == null) {
			nameTextView.setText("添加新楼宇");
			addressTextView.setText("没有找到你的楼宇？点此添加");
		} else {
			nameTextView.setText(zone.getName());
			addressTextView.setText(zone.getAddress());
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(0);
		// The last row hides its divider; with 3 zones that is position 2, and the single add-zone
		// row hides its divider too.
		convertView.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
