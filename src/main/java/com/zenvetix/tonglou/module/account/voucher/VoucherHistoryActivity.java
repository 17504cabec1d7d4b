/*
 * Shows the user's voucher history as a paged list. Each page is requested starting at the
 * adapter's current size, in blocks of REQUEST_COUNT. The same path serves the first load in
 * onCreate and every scroll-triggered load driven by LoadMoreUtil, so the adapter's count doubles
 * as the paging offset. Results are appended on the UI thread, and notifyDataSetChanged also
 * toggles the empty-result view. Each row comes from one layout holding two variants, one for the
 * Chinese New Year type and one for all others, plus a shared status area and a bottom divider.
 */
package com.zenvetix.tonglou.module.account.voucher;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.LoadMoreUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券历史界面
 * 
 */
public class VoucherHistoryActivity extends CommonActivity {
	private ViewAdapter viewAdapter;
	/**
	 * Page size; a page of exactly this many items is taken to mean more may follow.
	 */
	private static final int REQUEST_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview);

		((TextView) findViewById(R.id.no_result_textview))
				.setText("无历史代金券");

		viewAdapter = new ViewAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(viewAdapter);

		LoadMoreUtil.setListViewSupportLoadMore(listView, REQUEST_COUNT,
				new LoadMoreUtil.ILoadMoreListener() {

					@Override
					public void onStartLoadMore(ListView view,
							final AbstractManager.INetworkDataListener<Boolean> loadMoreComplete) {

						loadMoreVouchers(loadMoreComplete);
					}
				});

		// load new data
		showActionbarLoading();
		// The initial load goes through the same path as paging, with a callback that only hides
		// the action bar spinner.
		loadMoreVouchers(new AbstractManager.INetworkDataListener<Boolean>() {

			@Override
			public void actionFinish(boolean isSuccess, Boolean data,
					HttpResponse response) {
				hideActionbarLoading();
			}

		});
	}

	private void loadMoreVouchers(
			final AbstractManager.INetworkDataListener<Boolean> loadMoreCallback) {
		// The offset equals the number of items already shown, e.g. after two full pages the next
		// request starts at 40.
		int start = viewAdapter.getCount();
		CarpoolManager.getInstance().requestCarpoolVoucherHistory(
				VoucherHistoryActivity.this, start, REQUEST_COUNT,
				new AbstractManager.INetworkDataListener<List<VoucherBean>>() {

					@Override
					public void actionFinish(boolean isSuccess,
							final List<VoucherBean> data, HttpResponse response) {
						if (isSuccess) {
							// Appending is posted to the UI thread because the adapter and its
							// views may only be touched there.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									viewAdapter.addVouchers(data);
									viewAdapter.notifyDataSetChanged();
								}
							});
						} else {
							ViewUtil.showNetworkError(getActivity(), response,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The retry reuses the same callback, so that callback
											// hears of the failure below and then again of the
											// retry's result.
											loadMoreVouchers(loadMoreCallback);
										}
									}, null);
						}

						if (loadMoreCallback != null) {
							// Reports whether another page may exist: 20 items returned gives
							// true, 13 gives false, and a null list gives false.
							loadMoreCallback.actionFinish(isSuccess,
									data != null
											&& data.size() == REQUEST_COUNT,
									response);
						}
					}
				});
	}

	class ViewAdapter extends BaseAdapter {
		List<VoucherBean> vouchers;

		/**
		 * Creates the backing list lazily and ignores a null page, so getCount stays 0 until the
		 * first successful load.
		 */
		public void addVouchers(List<VoucherBean> vouchers) {
			if (null == this.vouchers)
				this.vouchers = new ArrayList<VoucherBean>();

			if (vouchers != null)
				this.vouchers.addAll(vouchers);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// 空数据提示
			findViewById(R.id.no_result).setVisibility(
					vouchers == null || vouchers.size() == 0 ? View.VISIBLE
							: View.GONE);
		}

		@Override
		public int getCount() {
			return vouchers == null ? 0 : vouchers.size();
		}

		@Override
		public Object getItem(int position) {
			// Only called for positions below getCount, so the list already exists whenever this
			// runs.
			return vouchers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep the visibility set for their previous voucher, so every toggled
			// view below is reset before being shown.
			View ret = convertView;
			if (ret == null) {
				ret = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.list_item_carpool_voucher, parent, false);
			}

			final VoucherBean voucher = (VoucherBean) getItem(position);
			View commonView = ret.findViewById(R.id.item_common);
			View chineseNewYearView = ret
					.findViewById(R.id.item_chinese_new_year);
			commonView.setVisibility(View.GONE);
			chineseNewYearView.setVisibility(View.GONE);
			// A null or any other type falls through to the common variant.
			if ("CHINESE_NEW_YEAR".equals(
					voucher.getVoucherType())) {
				chineseNewYearView.setVisibility(View.VISIBLE);
				TextView cost = (TextView) chineseNewYearView
						.findViewById(R.id.cost);
				TextView time = (TextView) chineseNewYearView
						.findViewById(R.id.time);
				TextView time2 = (TextView) chineseNewYearView
						.findViewById(R.id.time2);
				TextView name = (TextView) chineseNewYearView
						.findViewById(R.id.voucher_name);
				cost.setText("" + voucher.getCost());

				// Times are epoch milliseconds; a missing time leaves the field blank.
				CharSequence startDate = voucher.getStartTime() != null ? DateFormat
						.format("yyyy-MM-dd", voucher.getStartTime()
								.longValue()) : null;
				time.setText(startDate);

				CharSequence endDate = voucher.getEndTime() != null ? DateFormat
						.format("yyyy-MM-dd", voucher.getEndTime().longValue())
						: null;
				time2.setText(endDate);
				name.setText(voucher.getVoucherName());
				View newSymbolView = chineseNewYearView
						.findViewById(R.id.new_symbol);
				newSymbolView.setVisibility(voucher.isNewVoucher() ? View.VISIBLE
						: View.GONE);
				ret.findViewById(R.id.status_container).setVisibility(
						View.VISIBLE);

				View statusUsedView = ret.findViewById(R.id.status_used);
				View statusExpiredView = ret.findViewById(R.id.status_expired);
				statusUsedView.setVisibility(View.GONE);
				statusExpiredView.setVisibility(View.GONE);
				// Any status other than exactly USED shows the status_expired marker instead of
				// the used one.
				if ("USED".equals(
						voucher.getVoucherStatus())) {
					// 已使用
					statusUsedView.setVisibility(View.VISIBLE);
					statusExpiredView.setVisibility(View.GONE);
				} else {
					// 未使用
					statusUsedView.setVisibility(View.GONE);
					statusExpiredView.setVisibility(View.VISIBLE);
				}
			} else {

				commonView.setVisibility(View.VISIBLE);

				TextView cost = (TextView) commonView.findViewById(R.id.cost);
				TextView time = (TextView) commonView.findViewById(R.id.time);
				TextView name = (TextView) commonView
						.findViewById(R.id.voucher_name);
				cost.setText("" + voucher.getCost());

				// The common variant shows only the end date, unlike the Chinese New Year variant
				// above, which shows start and end.
				CharSequence endDate = voucher.getEndTime() != null ? DateFormat
						.format("yyyy-MM-dd", voucher.getEndTime()
								.longValue()) : null;
				time.setText(endDate);
				name.setText(voucher.getVoucherName());

				View newSymbolView = commonView.findViewById(R.id.new_symbol);
				newSymbolView.setVisibility(voucher.isNewVoucher() ? View.VISIBLE
						: View.GONE);
				ret.findViewById(R.id.status_container).setVisibility(
						View.VISIBLE);

				View statusUsedView = ret.findViewById(R.id.status_used);
				View statusExpiredView = ret.findViewById(R.id.status_expired);
				statusUsedView.setVisibility(View.GONE);
				statusExpiredView.setVisibility(View.GONE);
				// Same status rule as the other variant: only USED shows the used marker.
				if ("USED".equals(
						voucher.getVoucherStatus())) {
					// 已使用
					statusUsedView.setVisibility(View.VISIBLE);
					statusExpiredView.setVisibility(View.GONE);
				} else {
					// 未使用
					statusUsedView.setVisibility(View.GONE);
					statusExpiredView.setVisibility(View.VISIBLE);
				}
			}

			// 最后一个item，下面显示一根分割线
			ret.findViewById(R.id.bottom_divider).setVisibility(
					position == getCount() - 1 ? View.VISIBLE : View.GONE);

			// The divider is shown only on the last row, e.g. position 19 when 20 vouchers are
			// loaded.
			return ret;
		}
	}
}
