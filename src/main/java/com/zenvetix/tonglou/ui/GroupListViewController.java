/*
 * Builds a sectioned list inside an inflated layout: ListItem pairs a section title with its
 * strings, and ViewAdapter maps them onto a PinnedHeaderListView, drawing headers and rows from
 * the same item layout by switching its title and content parts. Item clicks go to a listener with
 * section and position, and section clicks are only logged. setData must run before the list asks
 * the adapter for counts, since the adapter has no data until then.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ui.listview.PinnedHeaderListView;
import com.zenvetix.tonglou.ui.listview.SectionedBaseAdapter;

import java.util.List;

public class GroupListViewController {

	static final String TAG = "GroupListViewController";

	private View view;
	
	private PinnedHeaderListView pinnedHeaderListView;

	private ViewAdapter viewAdapter;

	public View getView() {
		return view;
	}

	public interface IGroupListControllerEventListener {
		public void onItemClicked(GroupListViewController windowListController,
				int section, int position);
	}

	/**
	 * Holds the given list itself, so changes to it later show up in the adapter.
	 */
	public static class ListItem {

		private String section;

		private List<String> items;

		public ListItem(String section, List<String> items) {
			this.section = section;
			this.items = items;
		}

		public String getSection() {
			return section;
		}

		public List<String> getItems() {
			return items;
		}
	}

	public class ViewAdapter extends SectionedBaseAdapter {

		private List<ListItem> listItems;

		/**
		 * The context is not used.
		 */
		public ViewAdapter(Context context) {
		}

		public void setData(List<ListItem> listItems) {
			this.listItems = listItems;
		}

		@Override
		public Object getItem(int section, int position) {
			// Rejects a section or position past the list sizes; the position check reads
			// listItems.get(section), so it runs only when the section check passes.
			if (section > listItems.size()
					|| position > listItems.get(section).getItems().size()) {
				throw new IllegalArgumentException(
						"Params must be WindowManager.LayoutParams");
			}
			return listItems.get(section).getItems().get(position);
		}

		@Override
		public long getItemId(int section, int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public int getSectionCount() {
			Log.i(TAG, "getSectionCount: " + listItems.size());
			return listItems.size();
		}

		@Override
		public int getCountForSection(int section) {
			Log.i(TAG,
					"getCountForSection section: " + section + " Count: "
							+ listItems.get(section).getItems().size());
			return listItems.get(section).getItems().size();
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			// Headers and rows share one layout, so a recycled view may have been the other kind;
			// each call resets title and content visibility.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.group_list_item, parent, false);
			}
			// init title
			View title = view.findViewById(R.id.title);
			title.setVisibility(View.GONE);

			// init content
			View content = view.findViewById(R.id.content);
			content.setVisibility(View.VISIBLE);

			String name = (String) getItem(section, position);
			TextView tv = (TextView) content.findViewById(R.id.content_text);
			tv.setText(name);

			View divider = content.findViewById(R.id.bottom_divider);
			// Hides the divider on the last row of a section, e.g. position 2 of 3 rows.
			if (position == getCountForSection(section) - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.group_list_item, parent, false);
			}
			// init title
			View title = view.findViewById(R.id.title);

			// init content
			View content = view.findViewById(R.id.content);
			content.setVisibility(View.GONE);
			TextView tv = (TextView) title.findViewById(R.id.title_text);
			tv.setText(listItems.get(section).getSection());
			Log.i(TAG, "getSectionHeaderView view: " + view);
			return view;
		}

	}

	/**
	 * Inflated without attaching; the caller adds getView() to a parent.
	 */
	public GroupListViewController(Context context, ViewGroup parent) {
		viewAdapter = new ViewAdapter(context);
		view = LayoutInflater.from(context).inflate(R.layout.group_list_view,
				parent, false);
		pinnedHeaderListView = (PinnedHeaderListView) view.findViewById(R.id.listview);
	}

	/**
	 * A null listener is allowed; clicks are then only logged.
	 */
	public void setEventListener(final IGroupListControllerEventListener eventListener) {
		pinnedHeaderListView.setOnPinnedListiewItemClickedListener(new PinnedHeaderListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				Log.i(TAG, "onItemClick section: " + section + " position: " + position);
				if(eventListener != null) {
					eventListener.onItemClicked(GroupListViewController.this, section, position);
				}
			}

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
				Log.i(TAG, "onSectionClick section: " + section + "id: " + id);
			}
		});
	}
	
	public void setData(List<ListItem> listItems) {
		viewAdapter.setData(listItems);
		// The adapter is set again on each call, so new data takes effect at once.
		pinnedHeaderListView.setPinAdapter(viewAdapter);
	}
}
