package com.zenvetix.tonglou.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections into list rows: each section is one header row followed by its item rows. A
 * header row reports position -1 within its section to getItem and getItemId.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * Returns {section, position in section}; position is -1 for the header row.
	 */
	int[] locate(int position) {
		int sections = getSectionCount();
		for (int section = 0; section < sections; section++) {
			int rows = getCountForSection(section) + 1;
			if (position < rows) {
				return new int[] { section, position - 1 };
			}
			position -= rows;
		}
		return new int[] { sections - 1, position };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] p = locate(position);
		return getItem(p[0], p[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] p = locate(position);
		return getItemId(p[0], p[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Headers and items recycle separately, so a header view is only ever reused as a header.
	 */
	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = locate(position);
		return p[1] < 0 ? getSectionHeaderView(p[0], convertView, parent)
				: getItemView(p[0], p[1], convertView, parent);
	}
}
