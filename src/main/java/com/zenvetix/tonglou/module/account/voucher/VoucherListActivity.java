/*
 * Shows the user's vouchers as a paged list loaded from CarpoolManager, with a header that counts
 * vouchers about to expire. When the screen is started for a result it also acts as a picker:
 * tapping a voucher returns it as JSON, and a footer button returns with no voucher. onCreate sets
 * up the list, loads the first page and turns on load-more paging of 20 items. requestVouchers
 * clears the shared vouchers list when start is 0 or null and appends to it otherwise. The adapter
 * reads that same list, so both must be changed only on the UI thread. Returning from the
 * add-coupon flow reloads the list from the start.
 */
package com.zenvetix.tonglou.module.account.voucher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.LoadMoreUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class VoucherListActivity extends CommonActivity {
	
	private static final String TAG = "VoucherListActivity";
	/**
	 * Lets onActivityResult recognise the result of the add-coupon flow launched from the action
	 * bar menu.
	 */
	private static final int REQUEST_CODE_ADD_COUPON_CODE = 10001;
	private View headerView;
	/**
	 * Holds every page loaded so far. Its size is the offset of the next load-more request, and it
	 * is cleared before a reload from the start.
	 */
	private List<VoucherBean> vouchers = new ArrayList<VoucherBean>();
	private ViewAdapter viewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);
		((TextView) findViewById(R.id.no_result_textview)).setText("无代金券");
		
		viewAdapter = new ViewAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		// The header sits inside a wrapper, so the list keeps a single header row while headerView
		// itself is shown or hidden.
		FrameLayout fl = new FrameLayout(this);
		headerView = getLayoutInflater().inflate(R.layout.activity_carpool_voucher_header, fl, false);
		fl.addView(headerView);
		listView.addHeaderView(fl);
		// getCallingActivity is non-null only when this screen was started for a result, so the
		// footer and the voucher-selection behaviour appear only in picker mode.
		if (getCallingActivity() != null) {
			View footer = getLayoutInflater().inflate(R.layout.activity_carpool_voucher_footer, listView, false);
			footer.findViewById(R.id.button_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result carries no intent data, so the caller gets RESULT_OK without a
					// voucher.
					setResult(RESULT_OK);
					finish();
				}
			});
			listView.addFooterView(footer);
		}
		listView.setAdapter(viewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition counts the header row, so a tap on the header or footer yields
				// null, which the check below skips.
				VoucherBean voucher = (VoucherBean) parent.getItemAtPosition(position);
				if (voucher != null && getCallingActivity() != null) {
					Intent intent = new Intent();
					intent.putExtra("voucher", JsonUtil.toJsonString(voucher));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// The header stays hidden until updateHeader finds at least one voucher about to expire.
		headerView.setVisibility(View.GONE);
		// A start of 0 clears the list and shows the loading indicator. No load-more callback is
		// passed, so nothing reports back to the paging helper.
		requestVouchers(0, 0, null);
        // Pages are 20 items. For example, with 40 vouchers loaded the next request is start 40,
        // count 20.
        LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.ILoadMoreListener() {
			@Override
			public void onStartLoadMore(ListView listView, AbstractManager.INetworkDataListener<Boolean> callback) {
				requestVouchers(vouchers == null ? 0 : vouchers.size(), 20, callback);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "添加优惠券", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// add coupon code flow
				FlowUtil.startAddingCouponCode(getActivity(), REQUEST_CODE_ADD_COUPON_CODE);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK go straight to the superclass, and nothing is reloaded.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch(requestCode) {
			case REQUEST_CODE_ADD_COUPON_CODE:
				// update the voucher list
				requestVouchers(0, 0, null);
				break;
			default:
				Log.i(TAG, "Unexpected requestCode: " + requestCode);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    /**
     * The count covers only the list passed in, and requestVouchers passes the page just received.
     * A page with 3 expiring vouchers shows "3", a page with none hides the header, and a null
     * list leaves the header as it was.
     */
    private void updateHeader(final List<VoucherBean> list) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if (list != null) {
			    	int willExpireCount = 0;
			    	if (list != null) {
			    		for (VoucherBean v : list) {
			    			if (v.isSoonExpire()) {
			    				willExpireCount++;
			    			}
			    		}
			    	}
		    		if (willExpireCount > 0) {
		    			headerView.setVisibility(View.VISIBLE);
		    			((TextView) headerView.findViewById(R.id.count)).setText("" + willExpireCount);
		    		} else {
		    			headerView.setVisibility(View.GONE);
		    		}
		    	}
			}
		});
    }
	
	/**
	 * hideLoading runs on every response. On success the page is appended on the UI thread. On
	 * failure a network-error dialog offers a retry with the same arguments. The load-more
	 * callback, when given, is then told whether the call succeeded and whether more pages may
	 * follow.
	 */
	private void requestVouchers(final Integer start, final Integer count, final AbstractManager.INetworkDataListener<Boolean> loadMoreCallback) {
		if (start == null || start == 0) {
			vouchers.clear();
			showLoading();
		}
		CarpoolManager.getInstance().requestCarpoolVouchers(getActivity(), start, count, new AbstractManager.INetworkDataListener<List<VoucherBean>>() {
			@Override
			public void actionFinish(boolean success, final List<VoucherBean> data, HttpResponse response) {
				hideLoading();
				if (success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (data != null) {
								vouchers.addAll(data);
								viewAdapter.setVouchers(vouchers);
								viewAdapter.notifyDataSetChanged();
								
								updateHeader(data);
							}
						}
					});
				} else {
					ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A retry with start 0 clears the list again before reloading, so no
							// entries are duplicated.
							requestVouchers(start, count, loadMoreCallback);
						}
					}, null);
				}
				if (loadMoreCallback != null) {
					// More pages are reported only when a full page came back. For example, 20 of
					// 20 reports true and 13 of 20 reports false.
					loadMoreCallback.actionFinish(success, data != null && count != null && data.size() == count, null);
				}
			}
		});
	} 
	
	/**
	 * Shows the activity's vouchers list by reference, so appends to that list appear after
	 * notifyDataSetChanged.
	 */
	class ViewAdapter extends BaseAdapter {
		List<VoucherBean> vouchers;
		
		public List<VoucherBean> getVouchers() {
			return vouchers;
		}
		
		public void setVouchers(List<VoucherBean> vouchers) {
			this.vouchers = vouchers;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// After each data change this toggles the activity's empty-result view: it is visible
			// when the list is null or empty.
			findViewById(R.id.no_result).setVisibility(vouchers != null && vouchers.size() > 0 ? View.GONE : View.VISIBLE);
		}
		
		@Override
		public int getCount() {
			return vouchers == null ? 0 : vouchers.size();
		}

		@Override
		public Object getItem(int position) {
			return vouchers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_carpool_voucher, parent, false);
			} else {
				view = convertView;
			}
			View commonView = view.findViewById(R.id.item_common);
			View chineseNewYearView = view.findViewById(R.id.item_chinese_new_year);
			// Both item variants are hidden first because a recycled row may still show the other
			// one.
			commonView.setVisibility(View.GONE);
			chineseNewYearView.setVisibility(View.GONE);
			VoucherBean voucher = (VoucherBean) getItem(position);
			// "CHINESE_NEW_YEAR" vouchers use the alternate layout, which shows both start and end
			// dates. Other vouchers show only the end date. A null date sets null text.
			if ("CHINESE_NEW_YEAR".equals(voucher.getVoucherType())) {
				chineseNewYearView.setVisibility(View.VISIBLE);
				TextView cost = (TextView) chineseNewYearView.findViewById(R.id.cost);
				TextView time = (TextView) chineseNewYearView.findViewById(R.id.time);
				TextView time2 = (TextView) chineseNewYearView.findViewById(R.id.time2);
				TextView name = (TextView) chineseNewYearView.findViewById(R.id.voucher_name);
				cost.setText(voucher.getCost() + "");
				time.setText(voucher.getStartTime() == null ? null : DateFormat.format("yyyy-MM-dd", voucher.getStartTime()));
				time2.setText(voucher.getEndTime() == null ? null : DateFormat.format("yyyy-MM-dd", voucher.getEndTime()));
				name.setText(voucher.getVoucherName());

				View newSymbol = chineseNewYearView.findViewById(R.id.new_symbol);
				newSymbol.setVisibility(voucher.isNewVoucher() ? View.VISIBLE : View.GONE);
			} else {
				commonView.setVisibility(View.VISIBLE);
				TextView cost = (TextView) commonView.findViewById(R.id.cost);
				TextView time = (TextView) commonView.findViewById(R.id.time);
				TextView name = (TextView) commonView.findViewById(R.id.voucher_name);
				cost.setText(voucher.getCost() + "");
				time.setText(voucher.getEndTime() == null ? null : DateFormat.format("yyyy-MM-dd", voucher.getEndTime()));
				name.setText(voucher.getVoucherName());
				
				View newSymbol = commonView.findViewById(R.id.new_symbol);
				newSymbol.setVisibility(voucher.isNewVoucher() ? View.VISIBLE : View.GONE);
			}
			// The divider shows only on the last row. For example, with 5 vouchers it appears at
			// position 4.
			view.findViewById(R.id.bottom_divider).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
			
			return view;
		}
	}
}
