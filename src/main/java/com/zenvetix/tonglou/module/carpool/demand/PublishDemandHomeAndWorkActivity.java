/*
 * Lists up to two carpool lines, WORK first and then HOME, each only if CarpoolManager returns
 * details for it; tapping a row starts the publish-demand flow for that line's type. The activity
 * registers with NotificationCenter in onCreate and removes itself in onDestroy, and in between it
 * closes when an offer or demand has been created. The inner ViewAdapter renders one row per line
 * from the list filled once in onCreate.
 */
package com.zenvetix.tonglou.module.carpool.demand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PublishDemandHomeAndWorkActivity extends CommonActivity implements Observer, AdapterView.OnItemClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_route);
		ViewAdapter viewAdapter = new ViewAdapter();
		// The list is assigned before setAdapter, so the ListView's first getCount already sees
		// the rows; it is never reloaded afterwards.
		viewAdapter.carpoolLines = getSupportLines();
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(viewAdapter);
		listView.setOnItemClickListener(this);
		// Both registrations are undone by the single removeObserver call in onDestroy, so the
		// activity stops receiving them once destroyed.
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CARPOOL_CREATE_OFFER");
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CARPOOL_CREATE_DEMAND");
		SystemConfigManager.getInstance().checkDemandCostRuleAndDesc(getActivity());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Payloads that are not INotification are ignored; either of the two names ends the
		// activity.
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notification = (NotificationCenter.INotification) data;
			String name = notification.getName();
			if ("NOTIFICATION_CARPOOL_CREATE_OFFER".equals(name)
					|| "NOTIFICATION_CARPOOL_CREATE_DEMAND".equals(name)) {
				finish();
			}
		}
	}
	
	
	/**
	 * Builds a fresh list in fixed order WORK, HOME and skips any null detail, so the result has
	 * 0, 1 or 2 entries and never contains null.
	 */
	private List<CarpoolLine> getSupportLines(){
		ArrayList<CarpoolLine> carpoolLines = new ArrayList<CarpoolLine>();
		CarpoolLine toWorkLine = CarpoolManager.getInstance().getCarpoolLineDetail("WORK");
		if (toWorkLine != null) {
			carpoolLines.add(toWorkLine);
		}
		CarpoolLine fromWorkLine = CarpoolManager.getInstance().getCarpoolLineDetail("HOME");
		if (fromWorkLine != null) {
			carpoolLines.add(fromWorkLine);
		}
		return carpoolLines;
	}

	class ViewAdapter extends BaseAdapter{
		
		List<CarpoolLine> carpoolLines;

		@Override
		public int getCount() {
			// Guards against an unassigned list; getItem and getView have no such guard and rely
			// on the list set in onCreate.
			return carpoolLines != null ? carpoolLines.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return carpoolLines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses the recycled row when given; the subviews are looked up again on every call
			// because no holder is kept.
			if (convertView != null) {
				view = convertView;
			}
			else{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_carpool_route_type, parent, false);
			}
			LazyLoadingImageView iconView = (LazyLoadingImageView)view.findViewById(R.id.icon);
			TextView titleTextView = (TextView)view.findViewById(R.id.title);
			TextView descTextView = (TextView)view.findViewById(R.id.desc);
			CarpoolLine carpoolLine = (CarpoolLine) getItem(position);
			ViewUtil.prepareLazyLoadingImageView(iconView, carpoolLine.getIcon(), 0);
			titleTextView.setText(carpoolLine.getTitle());
			descTextView.setText(carpoolLine.getDesc());
			// Hides the divider under the last row only: with two lines, position 1 equals
			// getCount()-1 and gets GONE, position 0 keeps it.
			view.findViewById(R.id.bottom_divider).setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
			return view;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes back from the adapter, so it is the CarpoolLine at that row; its type
		// selects which demand flow opens.
		CarpoolLine carpoolLine = (CarpoolLine)parent.getItemAtPosition(position);
		FlowUtil.startPublishDemand(this, carpoolLine.getType());
		
	}
}
