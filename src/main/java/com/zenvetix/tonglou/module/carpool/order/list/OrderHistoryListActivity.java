/*
 * Shows the signed-in user's carpool order history in a paged list, as passenger or as driver
 * depending on an intent extra. loadMore asks for a page of 20 orders starting after the last
 * loaded order id. It then fetches the users named in those orders, appends both results to the
 * shared orders list and users map, and rebuilds the adapter rows through reloadUi. A modal
 * multi-choice mode lets the user pick rows and delete them on the server after a confirm dialog;
 * the deleted ids are then removed from orders and the list is rebuilt. isInChoiceMode is set by
 * the action-mode callbacks and stops row taps from opening order details while the user is
 * selecting.
 */
package com.zenvetix.tonglou.module.carpool.order.list;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.LoadMoreUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderHistoryListActivity extends CommonActivity {
	/**
	 * Intent extra key. The value "PASSENGER" queries passenger history and any other non-null
	 * value queries driver history; if the extra is missing, the activity finishes at once.
	 */
	public static final String KEY_S_USER_CHARACTER = "KEY_S_USER_CHARACTER";

	/**
	 * Holds the extra's value and is also sent with the delete request.
	 */
	private String userType;
	private boolean isInChoiceMode;
	/**
	 * Every order loaded so far, in the order the pages arrived. The id of the last entry is the
	 * paging cursor for the next request.
	 */
	private List<CarpoolOrderBean> orders = new ArrayList<CarpoolOrderBean>();
	/**
	 * Users gathered across all pages and keyed by CarpoolManager.getOrderUid; entries are added
	 * but never removed.
	 */
	private Map<Long, UserInfoBean> users = new ConcurrentHashMap<Long, UserInfoBean>();
	private ViewAdapater viewAdapter = new ViewAdapater();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userType = getIntent().getStringExtra(KEY_S_USER_CHARACTER);
		// Without a user type neither history query can be chosen, so the screen closes before any
		// layout is set.
		if (userType == null) {
			finish();
		} else {
			setContentView(R.layout.activity_common_listview);

			((TextView) findViewById(R.id.no_result_textview)).setText("无历史订单");

			initMultiChoiceMode();

			ListView listView = (ListView) findViewById(R.id.listview);
			listView.setAdapter(viewAdapter);

			// The page size of 20 here matches the size loadMore requests and the full-page test
			// it uses to report whether more may follow.
			LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.ILoadMoreListener() {
				@Override
				public void onStartLoadMore(ListView listView, final AbstractManager.INetworkDataListener<Boolean> result) {
					loadMore(result);
				}
			});

			// The first page is loaded with no callback, so it reports no has-more result; if it
			// fails while the list is empty, an error dialog with retry is shown.
			loadMore(null);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// While the action mode is active, the list itself turns taps into check
					// toggles, so the detail screen is skipped.
					if (!isInChoiceMode) {
						ItemData itemData = (ItemData) parent.getItemAtPosition(position);
						FlowUtil.startOrderDetail(getActivity(), itemData.order);
					}
				}
			});
		}
	}

	private void initMultiChoiceMode() {
		final ListView listView = (ListView) findViewById(R.id.listview);
		// In modal multiple-choice mode, a long press starts the action mode and the listener
		// below receives its callbacks.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				isInChoiceMode = false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				isInChoiceMode = true;

				// Only one item is added, and onActionItemClicked does not check which item was
				// pressed, so any click there starts the delete flow.
				menu.add(getString(R.string.delete));
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				boolean handled = false;

				final List<Long> itemIds = new ArrayList<Long>();
				// getItemId returns the position, so the checked positions index directly into the
				// adapter rows built from orders.
				SparseBooleanArray positions = listView.getCheckedItemPositions();
				for (int i = 0; i < viewAdapter.getCount(); i++) {
					if (positions.get(i)) {
						ItemData itemData = viewAdapter.getItem(i);
						itemIds.add(itemData.order.getOrderId());
					}
				}

				// With nothing checked, the mode is closed and false is returned, so no dialog
				// appears.
				if (itemIds.size() == 0) {
					mode.finish();
				} else {
					ViewUtil.showAlert(OrderHistoryListActivity.this.getActivity(), getString(R.string.carpool_order_delete_title), DataUtil.getStringWithFormat(getString(R.string.carpool_order_delete_prompt),
							String.valueOf(itemIds.size())), getString(R.string.delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The ids were collected before the dialog opened, so closing the
							// mode, which clears the checks, does not affect the request.
							mode.finish();
							requestDeleteOrders(itemIds);
						}
					}, null, null, false, true);
					handled = true;
				}
				return handled;
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	private void requestDeleteOrders(final List<Long> orderIds) {
		// The loading indicator stays up until the server answers, on success or failure.
		showLoading();
		CarpoolManager.getInstance().requestDeleteCurrentUserOrdersInHistory(getActivity(), orderIds, userType, new AbstractManager.INetworkDataListener<Void>() {
			@Override
			public void actionFinish(boolean isOK, Void data, HttpResponse r) {
				if (isOK) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (orders != null && orders.size() > 0) {
								try {
									// The loop runs from the end so that removals do not shift
									// indices not yet visited. Example: ids [5,7,9] with [7,9]
									// deleted gives i=2 removing 9, then i=1 removing 7, leaving
									// [5].
									for (int i = orders.size() - 1; i >= 0; i--) {
										if (orderIds.contains(orders.get(i).getOrderId())) {
											orders.remove(i);
										}
									}
									reloadUi();
								} catch (Exception e) {
								}
							}
						}
					});
				} else {
					hideLoading();
					// The retry button re-sends the same id list.
					ViewUtil.showNetworkError(getActivity(), r, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							requestDeleteOrders(orderIds);
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Rebuilds all rows from orders and users each time, instead of patching the adapter. A row's
	 * user is null when that user was not fetched, and the "no result" view is shown only when
	 * there are zero rows.
	 */
	private void reloadUi() {
		OrderHistoryListActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<ItemData> itemDatas = new ArrayList<ItemData>();
				if (orders != null && orders.size() > 0) {
					for (CarpoolOrderBean order : orders) {
						ItemData itemData = new ItemData();
						itemData.order = order;
						itemData.user = users.get(CarpoolManager.getOrderUid(order));
						itemDatas.add(itemData);
					}
				}
				viewAdapter.setItemDatas(itemDatas);
				viewAdapter.notifyDataSetChanged();

				findViewById(R.id.no_result).setVisibility(itemDatas.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void loadMore(final AbstractManager.INetworkDataListener<Boolean> hasMoreCallback) {
		// A cursor of 0 is sent while nothing is loaded; after that, the id of the last loaded
		// order is sent so the server continues after it.
		long orderId = 0;
		if (orders.size() > 0) {
			orderId = orders.get(orders.size() - 1).getOrderId();
		}
		showActionbarLoading();
		loadMoreImpl(orderId, 20, new AbstractManager.INetworkDataListener<List<CarpoolOrderBean>>() {
			@Override
			public void actionFinish(boolean isOK, final List<CarpoolOrderBean> data, HttpResponse r) {
				if (isOK) {
					// Users are fetched before anything is appended. The success flag of this
					// second call is ignored, and a null map just leaves those rows without user
					// info.
					CarpoolManager.fetchUsersInOrders(getActivity(), data, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
						@Override
						public void actionFinish(boolean isOK, Map<Long, UserInfoBean> data2, HttpResponse r2) {
							hideActionbarLoading();

							// Appending only after the user fetch finishes keeps orders and their
							// users arriving in the same reloadUi pass.
							orders.addAll(data);
							if (data2 != null) {
								users.putAll(data2);
							}
							reloadUi();
							if (hasMoreCallback != null) {
								// A full page of 20 means more may follow, e.g. 20 returned gives
								// true and 13 gives false.
								hasMoreCallback.actionFinish(true, data.size() == 20, r);
							}
						}
					});
				} else {
					hideActionbarLoading();
					// An error dialog is shown only when the list is still empty; a failed later
					// page only stops load-more through the false result below.
					if (orders.size() == 0) {
						ViewUtil.showNetworkError(getActivity(), r, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								loadMore(hasMoreCallback);
							}
						}, null);
					}
				}
				if (!isOK && hasMoreCallback != null) {
					// A success is reported above, once its orders are appended, so the next page
					// starts after them.
					hasMoreCallback.actionFinish(isOK, false, r);
				}
			}
		});
	}

	/**
	 * Sends the passenger or driver history query depending on userType and passes the result
	 * through unchanged; a null result listener is allowed.
	 */
	private void loadMoreImpl(long orderId, long num, final AbstractManager.INetworkDataListener<List<CarpoolOrderBean>> result) {
		if (userType.equals("PASSENGER")) {
			CarpoolManager.getInstance().queryCurrentUserOrderAsPassengerHistory(OrderHistoryListActivity.this, orderId, num, new AbstractManager.INetworkDataListener<List<CarpoolOrderBean>>() {
				@Override
				public void actionFinish(boolean isOK, List<CarpoolOrderBean> data, HttpResponse r) {
					if (result != null) {
						result.actionFinish(isOK, data, r);
					}
				}
			});
		} else {
			// driver
			CarpoolManager.getInstance().queryCurrentUserOrderAsDriverHistory(OrderHistoryListActivity.this, orderId, num, new AbstractManager.INetworkDataListener<List<CarpoolOrderBean>>() {
				@Override
				public void actionFinish(boolean isOK, List<CarpoolOrderBean> data, HttpResponse r) {
					if (result != null) {
						result.actionFinish(isOK, data, r);
					}
				}
			});
		}
	}

	// ---------------------------------------------------------------------------------------------
	class ItemData {
		/**
		 * Null when the order's user was not returned by the user fetch; the row then shows an
		 * empty name and zone.
		 */
		private UserInfoBean user;
		private CarpoolOrderBean order;
	}

	// ---------------------------------------------------------------------------------------------
	class ViewAdapater extends BaseAdapter {
		/**
		 * Null until the first reloadUi, which is why getCount falls back to 0.
		 */
		private List<ItemData> itemDatas;
		public void setItemDatas(List<ItemData> itemDatas) {
			this.itemDatas = itemDatas;
		}

		@Override
		public int getCount() {
			return itemDatas != null ? itemDatas.size() : 0;
		}

		@Override
		public ItemData getItem(int i) {
			// No bounds or null check is made here, so callers must pass positions below getCount.
			return itemDatas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Recycled views are reused, so every field below is set on each bind to avoid showing
			// values left from another row.
			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_order, viewGroup, false);
			}
			View demandView = view.findViewById(R.id.demand);
			View orderView = view.findViewById(R.id.order);

			// Both sections are hidden first; only the order section is shown again, so the demand
			// section stays hidden in this list.
			demandView.setVisibility(View.GONE);
			orderView.setVisibility(View.GONE);

			ItemData itemData = getItem(i);
			if (itemData.order != null) {
				orderView.setVisibility(View.VISIBLE);
				// Only the last row shows the bottom divider.
				orderView.findViewById(R.id.bottomDivider).setVisibility(i == (getCount() - 1) ? View.VISIBLE : View.GONE);

				LazyLoadingImageView avatar     = (LazyLoadingImageView)orderView.findViewById(R.id.avatar);
				TextView             name       = (TextView)orderView.findViewById(R.id.name);
				TextView             address    = (TextView)orderView.findViewById(R.id.address);
				ViewUtil.prepareUserIcon(avatar, itemData.user);
				name.setText(itemData.user != null ? itemData.user.getNickName() : null);
				address.setText(itemData.user != null ? itemData.user.getZoneName() : null);

				TextView fromAddress = (TextView)orderView.findViewById(R.id.fromAddress);
				TextView toAddress = (TextView)orderView.findViewById(R.id.toAddress);
				TextView time = (TextView)orderView.findViewById(R.id.time);
				TextView cost = (TextView)orderView.findViewById(R.id.cost);
				TextView status = (TextView)orderView.findViewById(R.id.status);

				fromAddress.setText(itemData.order.getFromAddress() != null ? itemData.order.getFromAddress().getFixedName() : null);
				toAddress.setText(itemData.order.getToAddress() != null ? itemData.order.getToAddress().getFixedName() : null);
				time.setText(TextUtil.formatCarpoolTime(viewGroup.getContext(), itemData.order.getLeaveTime(), itemData.order.getType()));
				cost.setText("" + itemData.order.getCost());
				// The text is cleared first, so a null or unrecognised state shows an empty
				// status, while the text color keeps whatever value the recycled view last had.
				status.setText(null);
				String orderState = itemData.order.getOrderState();
				if (orderState != null) {
					// States "0" and "1" show an orange prompt and "-1" shows red. For state "1",
					// the text depends on whether the current user is the order's passenger.
					if (orderState.equals("0")) {
						status.setText("等待确认");
						status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
					} else if (orderState.equals("-1")) {
						status.setText("已取消");
						status.setTextColor(Color.rgb(0xe0, 0x3a, 0x3d));
					} else if (orderState.equals("1")) {
						status.setText(CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order) ? "去支付" : "等待支付");
						status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
					} else if (orderState.equals("2")) {
						// For state "2", having got off leads to a rating check for the current
						// user's side: rated shows green, not yet rated shows an orange prompt to
						// rate. Having got on but not off shows in-progress, and neither shows a
						// pre-boarding text that differs for passenger and driver. Example: a
						// passenger with gotOff true and a passenger rating present sees the green
						// success text.
						if (itemData.order.isGotOn() || itemData.order.isGotOff()) {
							// 已上车
							if (itemData.order.isGotOff()) {
								// 已下车
							if (CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order)) {
								// 乘客视角
								if (CarpoolManager.isCarpoolOrderPassengerRate(itemData.order)) {
									// 已评价
									status.setText("拼车成功");
									status.setTextColor(Color.rgb(0x11, 0xaa, 0x44));
								} else {
									// 未评价
									status.setText("评价车主");
									status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
								}
							} else {
								// 车主视角
								if (CarpoolManager.isCarpoolOrderDriverRate(itemData.order)) {
									// 已评价
									status.setText("拼车成功");
									status.setTextColor(Color.rgb(0x11, 0xaa, 0x44));
								} else {
									// 未评价
									status.setText("评价乘客");
									status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
								}
							}
							} else {
								// 正在拼车
								status.setText("正在拼车");
								status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
							}
						} else {
							// 未上车
							status.setText(CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order) ? "准备上车" : "等待乘客上\u2ecb");
							status.setTextColor(Color.rgb(0xff, 0x66, 0x00));
						}
					}
				}
			}
			return view;
		}
	}
}
