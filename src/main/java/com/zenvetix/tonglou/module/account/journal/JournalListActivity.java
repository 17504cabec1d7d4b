/*
 * Lists the account's balance journal page by page, under a header showing the total balance
 * passed in by the caller. The first page is requested at offset 0 when the activity is created.
 * If it comes back full (REQUEST_COUNT entries), load-more is enabled, and each further page is
 * requested after the last loaded journal id. Results are appended to the journals field, and the
 * adapter gets a fresh copy on the UI thread. Account-changed notifications adjust the total by
 * the amount they carry and redraw the header.
 */
package com.zenvetix.tonglou.module.account.journal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.JournalBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.account.GetJournalListRequest;
import com.zenvetix.tonglou.network.account.GetJournalListResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.LoadMoreUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class JournalListActivity extends CommonActivity implements Observer {

	JournalListAdapter adapter;
	ArrayList<JournalBean> journals;

	View headerView;
	ListView listView;

	/**
	 * Balance shown in the header. It starts from the intent extra and changes with each account
	 * notification.
	 */
	double totalAmount;
	/**
	 * Whether another page is expected; the load-more listener reads it before each request.
	 */
	boolean hasMore;

	/**
	 * Page size. A page that comes back with this many entries is taken to mean more may follow.
	 */
	private static final int REQUEST_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_list);

		// Requires the intent to carry extras with a totalAmount entry; getExtras() returns null
		// when there are none, and the call would then throw.
		totalAmount = getIntent().getExtras().getDouble("totalAmount");

		listView =(ListView) findViewById(R.id.listview);
		headerView =
				LayoutInflater.from(this).inflate(R.layout.list_item_journal_header, null);
		listView.addHeaderView(headerView);
		adapter = new JournalListAdapter();
		listView.setAdapter(adapter);

		updateAmountUi();
		requestFirst();

		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_ACCOUNT_CHANGED");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ViewUtil.addActionbarTextMenu(menu, "帮助", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowUtil.startWebView(getActivity(),
						SystemConfigManager.getInstance().getAccountHelpPageUrl(), null);
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.getInstance().removeObserver(this);
		super.onDestroy();
	}

	private void updateAmountUi() {
		TextView amountTextView = (TextView) headerView.findViewById(R.id.total_amount);
		DecimalFormat df = new DecimalFormat("#.##");
		amountTextView.setText(df.format(totalAmount));

		// A zero balance shows the detail title with a no-balance message and hides the transfer
		// button.
		if (totalAmount == 0) {
			headerView.findViewById(R.id.detail_title).setVisibility(View.VISIBLE);
			((TextView)headerView.findViewById(R.id.detail_title_desc)).setText("暂无余额");
			findViewById(R.id.transfer_alipay).setVisibility(View.GONE);
		}
	}

	private void requestFirst() {
		showActionbarLoading();

		// Offset 0 asks for the first page.
		GetJournalListRequest request = new GetJournalListRequest(
				this, REQUEST_COUNT, 0);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				hideActionbarLoading();

				GetJournalListResponse getJournalListResponse =
						new GetJournalListResponse(response);
				List<JournalBean> newJournals = getJournalListResponse.getJournals();
				// A null list is treated as a failed request and reported. An empty list is a
				// valid, empty first page.
				if (newJournals != null) {
					journals = new ArrayList<JournalBean>();
					journals.addAll(newJournals);

					Runnable run = new Runnable() {
						@Override
						public void run() {
							// Example: 20 entries set hasMore and install load-more; 7 entries
							// mean this was the only page.
							hasMore = journals.size() == REQUEST_COUNT;
							if (hasMore) {
								LoadMoreUtil.setListViewSupportLoadMore(listView, REQUEST_COUNT,
										new LoadMoreUtil.ILoadMoreListener() {
											@Override
											public void onStartLoadMore(
													ListView listView,
													AbstractManager.INetworkDataListener<Boolean> result) {
												// Continue from the id of the last loaded journal.
												// Once hasMore is false, the listener reports that
												// nothing is left without making a request.
												if (hasMore) {
													loadMore(journals.get(journals.size() - 1).getJournalId(), result);
												} else {
													result.actionFinish(false, false, null);
												}
											}
										});
							}
							adapter.update(journals);
							if (journals.size() > 0) {
								headerView.findViewById(R.id.detail_title).setVisibility(View.VISIBLE);
							}
						}
					};
					runOnUiThread(run);
				} else {
					ViewUtil.showNetworkErrorMessage(getActivity(), response);
				}
			}
		});

	}

	private void loadMore(long lastJournalId, final AbstractManager.INetworkDataListener<Boolean> result) {
		GetJournalListRequest request = new GetJournalListRequest(
				this, REQUEST_COUNT, lastJournalId);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetJournalListResponse getJournalListResponse =
						new GetJournalListResponse(response);
				List<JournalBean> newJournals = getJournalListResponse.getJournals();
				// Any later page with at least REQUEST_COUNT entries keeps paging; a short or null
				// page stops it.
				if (newJournals != null && newJournals.size() >= REQUEST_COUNT) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				if (newJournals != null) {
					journals.addAll(newJournals);
				}
				// The load-more helper learns the outcome on the callback's thread, before the
				// rows are refreshed through runOnUiThread.
				if (result != null) {
					result.actionFinish(response.isStatusOK(), hasMore, response);
				}
				Runnable run = new Runnable() {
					@Override
					public void run() {
						adapter.update(journals);
					}
				};
				runOnUiThread(run);
			}
		});
	}

	/**
	 * Transfers the current balance when an Alipay account is bound; otherwise it offers to open
	 * the Alipay check-in screen.
	 */
	public void onAlipayClicked(View view) {
		if (ContextManager.getInstance().isCurrentUserHasAlipayCount()) {
			FlowUtil.startTransferAlipay(this, totalAmount);
		} else {
			ViewUtil.showAlert(this,
					"您还未设置支付宝账号",
					"设置",
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FlowUtil.startCarpoolAlipayCheckIn(
									getActivity(),
									10025,
									0);
						}
					});
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification noti =
					(NotificationCenter.INotification) data;
			// The notification object must be a Double and is added to the total: 50 plus -20
			// gives 30.
			totalAmount += (Double)noti.getObejct();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					updateAmountUi();
				}
			};
			runOnUiThread(run);
		}
	}
}
