/*
 * Builds the passenger-side carpool entry screen. It inflates the passenger layout and wires three
 * entries: work-and-home demand, temporary demand and passenger orders. Each entry listens on both
 * its button and its description container. Descriptions take text and color from
 * SystemConfigManager. An order badge follows BadgeMananger's passenger order count and is
 * reloaded on every onStart and whenever NOTIFICATION_BADGE_CHANGED arrives.
 */
package com.zenvetix.tonglou.module.carpool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.Observable;
import java.util.Observer;

public class CarpoolPassengerEntryFragment extends CarpoolEntryFragment implements Observer {

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already registered its three events for this same observer; this
		// adds the badge event.
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_BADGE_CHANGED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this);
	}

	/**
	 * Only the badge event is acted on in this method, by posting a badge reload to the UI thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notification = (NotificationCenter.INotification) data;
			if ("NOTIFICATION_BADGE_CHANGED".equals(notification.getName())) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						reloadBadge();
					}
				});
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// As on the driver screen, the container's context supplies the inflater, so the container
		// must be non-null.
		LayoutInflater mInflater = LayoutInflater.from(container.getContext());

		View view = mInflater.inflate(R.layout.fragment_carpool_entry_main_passenger, container, false);

		initUi(view);

		return view;

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start so a count that changed while the fragment was stopped is shown.
		reloadBadge();
	}

	/**
	 * Mirrors the driver screen's setup: two listener instances per entry, plus config-driven text
	 * and color for each description.
	 */
	private void initUi(View v) {
		View demandWorkAndHomeButton = v.findViewById(R.id.demandWorkAndHome);
		View demandWorkAndHomeDescContainer = v.findViewById(R.id.demandWorkAndHomeDescContainer);
		demandWorkAndHomeButton.setOnClickListener(new DemandWorkAndHomeButtonClickedListener());
		demandWorkAndHomeDescContainer.setOnClickListener(new DemandWorkAndHomeButtonClickedListener());

		View demandTempButton = v.findViewById(R.id.demandTemp);
		View demandTempDescContainer = v.findViewById(R.id.demandTempDescContainer);
		demandTempButton.setOnClickListener(new DemandTempButtonClickedListener());
		demandTempDescContainer.setOnClickListener(new DemandTempButtonClickedListener());
		
		View ordersButton = v.findViewById(R.id.order);
		View ordersDescContainer = v.findViewById(R.id.orderDescContainer);
		ordersButton.setOnClickListener(new OrderButtonClickedListener());
		ordersDescContainer.setOnClickListener(new OrderButtonClickedListener());
		
		TextView demandWorkAndHomeDesc = (TextView)v.findViewById(R.id.demandWorkAndHomeDesc);
		TextView demandTempDesc = (TextView)v.findViewById(R.id.demandTempDesc);
		TextView orderDesc = (TextView)v.findViewById(R.id.orderDesc); 
		demandWorkAndHomeDesc.setText(SystemConfigManager.getInstance().getMainPagePassengerYuYueWorkHomeDesc());
		demandWorkAndHomeDesc.setTextColor(SystemConfigManager.getInstance().getMainPagePassengerYuYueWorkHomeDescColor());
		demandTempDesc.setText(SystemConfigManager.getInstance().getMainPagePassengerYuYueNearbyDesc());
		demandTempDesc.setTextColor(SystemConfigManager.getInstance().getMainPagePassengerYuYueNearbyDescColor());
		orderDesc.setText(SystemConfigManager.getInstance().getMainPagePassengerOrderDesc());
		orderDesc.setTextColor(SystemConfigManager.getInstance().getMainPagePassengerOrderDescColor());
	}

	@Override
	public String getTitle() {
		return "我是乘客";
	}

	private void reloadBadge() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The badge shows only when the count is above zero; zero or a negative count
				// hides it. Without a view nothing is done; onStart reloads it later.
				View view = getView();
				if (view == null) {
					return;
				}
				view.findViewById(R.id.orderBadge)
						.setVisibility((BadgeMananger.getInstance().getCarpoolPassengerOrderBadgeCount() > 0) ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	class DemandWorkAndHomeButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			FlowUtil.startPublishDemandWorkAndHome(getActivity());
		}
		
	}

	class DemandTempButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Unlike the other two entries, this passes the fragment itself rather than its
			// activity, together with the "TEMP" demand type.
			FlowUtil.startPublishDemand(CarpoolPassengerEntryFragment.this, "TEMP");
		}
		
	}
	
	class OrderButtonClickedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The "PASSENGER" role string selects the passenger's order list from the same
			// order-list flow the driver screen uses.
			FlowUtil.startOrderList(getActivity(), "PASSENGER");
		}
		
	}
}
