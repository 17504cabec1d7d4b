/*
 * Shows the signed-in user's account screen: the bound Alipay account, two money figures from an
 * account summary, and a list of extra-purchase goods below a header, with a float view that
 * slides away as the list scrolls. onResume drives the loading. When no account is cached it
 * fetches the summary, and that callback chains the extra-purchase request, whose step hides the
 * loading view. Network callbacks store results in fields and pass view updates to runOnUiThread.
 * An account-changed notification clears the cached account and blanks the figures, so the next
 * onResume fetches the summary again.
 */
package com.zenvetix.tonglou.module.account;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.AccountBean;
import com.zenvetix.tonglou.bean.ExtraPurchaseBean;
import com.zenvetix.tonglou.bean.ExtraPurchaseItemBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.account.GetAccountSummaryRequest;
import com.zenvetix.tonglou.network.account.GetAccountSummaryResponse;
import com.zenvetix.tonglou.network.account.GetExtraPurchaseListRequest;
import com.zenvetix.tonglou.network.account.GetExtraPurchaseListResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.listview.ObservableListView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AccountHomeFragment extends AbstractSlidingPaneContentFragment implements Observer {

	/**
	 * Cached summary. Null means it must be fetched on the next onResume, and the balance button
	 * does nothing while it is null.
	 */
	AccountBean account;
	/**
	 * Fetched once and kept for the fragment's life, since nothing resets it; requestExtraPurchase
	 * skips the request whenever it is set.
	 */
	ExtraPurchaseBean extraPurchase;

	TextView yueTextView;
	TextView voucherTextView;
	TextView alipayTextView;

	View floatView;
	View loadingView;

	/**
	 * Created with the fragment and set on each newly created list, so items already handed to it
	 * stay with it across view recreation.
	 */
	ViewAdapter viewAdapter = new ViewAdapter();

	@Override
	public String getTitle() {
		return getString(R.string.account);
	}

	@Override
	protected View getLoadingView() {
		return loadingView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_account_home, container, false);
		loadingView = rootView.findViewById(R.id.common_screen_loading);
		floatView = rootView.findViewById(R.id.floatView);

		alipayTextView = (TextView) rootView.findViewById(R.id.alipay);
		voucherTextView = (TextView) rootView.findViewById(R.id.account_pinchequan);
		yueTextView = (TextView) rootView.findViewById(R.id.account_yue);

		// Fills the Alipay label now; onResume fills it again, so a change made on another screen
		// shows on return.
		updateAlipay();

		rootView.findViewById(R.id.button_zhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.logEvent(
						"WZ_E20_SETTING_ALIPAY", getActivity());
				FlowUtil.startCarpoolAlipayCheckIn(AccountHomeFragment.this,
						10025, 0);
			}
		});
		rootView.findViewById(R.id.button_quan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlowUtil.startVoucherList(AccountHomeFragment.this);
			}
		});
		rootView.findViewById(R.id.button_yu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored until the summary arrives, because the journal screen is passed the
				// balance figure from it.
				if (account != null) {
					FlowUtil.startJournalList(AccountHomeFragment.this,
							account.getWzoneMoney());
				}
			}
		});
		rootView.findViewById(R.id.button_paid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlowUtil.startWebView(AccountHomeFragment.this,
						SystemConfigManager.getInstance().getOrderHistoryPageUrl(), "", null);
			}
		});

		ObservableListView listView =
				(ObservableListView) rootView.findViewById(R.id.listview);
		View headerView = inflater.inflate(
				R.layout.fragment_account_home_header, listView, false);
		// The header takes list position 0, so item positions are shifted by one.
		// getItemAtPosition accounts for that and yields the header's null data, which the
		// instanceof check below filters out.
		listView.addHeaderView(headerView);
		listView.setAdapter(viewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof ExtraPurchaseItemBean) {
					FlowUtil.startWebView(AccountHomeFragment.this,
							((ExtraPurchaseItemBean)obj).getUrl(), null, null);
				}
			}
		});
		listView.setScrollEventListener(new ObservableListView.IObservableListViewListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				// Slide the float view along with the list, keeping it within its own height
				int floatViewHeight = floatView.getHeight();
				// Choose how far the float view moves. Normally it moves by the scroll delta. When
				// the scroll crosses upward from below 0 to above 0, only the part past 0 counts.
				// When it falls from above the float view's height to below it, only the part
				// below that height counts. Example with height 100: oldY 300 to y 60 gives delta
				// -40, moving the view down by 40.
				int scrollVerticalDelta;
				if (oldY < 0 && y > 0) {
					scrollVerticalDelta = y;
				} else if (oldY > floatViewHeight && y < floatViewHeight) {
					scrollVerticalDelta = y - floatViewHeight;
				} else {
					scrollVerticalDelta = y - oldY;
				}

				// Clamp between fully shown (0) and fully hidden (minus the height): a top of -80
				// moved up by a further 50 would be -130 and is clamped to -100.
				int nextFloatViewTop = (int) (floatView.getY() - scrollVerticalDelta);
				if (nextFloatViewTop > 0) {
					nextFloatViewTop = 0;
				} else if (nextFloatViewTop < -floatViewHeight) {
					nextFloatViewTop = -floatViewHeight;
				}
				// At or above the top of the list the float view is always fully shown, whatever
				// the clamping gave.
				if (y <= 0) {
					nextFloatViewTop = 0;
				}
				floatView.setY(nextFloatViewTop);
			}
		});

		setNoResultViewVisible(true);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start with no summary so the first onResume fetches it.
		account = null;
		// Paired with removeObserver in onDestroy; this notification drives update below.
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_ACCOUNT_CHANGED");
	}

	@Override
	public void onDestroy() {
		NotificationCenter.getInstance().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAlipay();
		// Redraw from whatever is cached before deciding whether to fetch, so a recreated view
		// shows earlier data at once.
		updateAccount();
		updateExtraPurchase();

		// Fetch only when nothing is cached. The response is parsed and stored on the callback's
		// thread, and only the label update goes through runOnUiThread.
		if (account == null) {
			showLoading();
			GetAccountSummaryRequest request =
					new GetAccountSummaryRequest(getActivity());
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					GetAccountSummaryResponse getAccountResponse =
							new GetAccountSummaryResponse(response);
					account = getAccountResponse.getAccount();
					Runnable run = new Runnable() {
						@Override
						public void run() {
							updateAccount();
						}
					};
					runOnUiThread(run);
					// Chained here so the extra-purchase request starts only after the summary
					// response arrives; its callback, or its cached branch, is what hides the
					// loading view.
					requestExtraPurchase();
				}
			});
		}
	}

	/**
	 * Does nothing while the fragment has no view.
	 */
	private void setNoResultViewVisible(boolean visible) {
		View rootView = getView();
		if (rootView != null) {
			rootView.findViewById(R.id.no_result).setVisibility(
					visible ? View.VISIBLE : View.GONE);
		}
	}

	private void requestExtraPurchase() {
		if (extraPurchase == null) {
			GetExtraPurchaseListRequest request =
					new GetExtraPurchaseListRequest(getActivity());
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request, HttpResponse response) {
					// Loading is hidden as soon as the response arrives, whatever it contains.
					hideLoading();
					GetExtraPurchaseListResponse getExtraPurchaseListResponse =
							new GetExtraPurchaseListResponse(response);
					extraPurchase = getExtraPurchaseListResponse.getExtraPurchase();
					Runnable run = new Runnable() {
						@Override
						public void run() {
							updateExtraPurchase();
						}
					};
					runOnUiThread(run);
				}
			});
		} else {
			// Already cached: only end the loading started in onResume.
			hideLoading();
		}
	}

	private void updateAlipay() {
		if (alipayTextView != null) {
			// A missing or empty Alipay account is replaced by the prompt to bind one.
			String text = ContextManager.getInstance().getCurrentUser().getAlipayAccount();
			if (text == null || text.length() == 0) {
				text = getString(R.string.bind_alipay);
			}

			alipayTextView.setText(text);
		}
	}

	private void updateAccount() {
		// Skipped until both labels exist and a summary is cached, so a '--' set by update stays
		// until a new summary arrives.
		if (yueTextView != null && voucherTextView != null && account != null) {
			setMoney(yueTextView, account.getWzoneMoney());
			setMoney(voucherTextView, account.getVoucherCost());
		}
	}

	private void setMoney(TextView textView, double value) {
		// Yen sign prefix and at most two decimals, with trailing zeros dropped: 12.5 gives ¥12.5,
		// 3.456 gives ¥3.46, and 3.0 gives ¥3.
		DecimalFormat df = new DecimalFormat("\u00A5#.##");
		textView.setText(df.format(value));
	}

	private void updateExtraPurchase() {
		View rootView = getView();
		if (rootView != null) {
			// A missing or empty item list counts as no result. It shows the placeholder and
			// leaves the adapter's earlier items in place.
			if (extraPurchase != null && extraPurchase.getItems().size() > 0) {
				setNoResultViewVisible(false);
				String title = extraPurchase.getTitle();
				TextView titleTextView = (TextView) rootView.findViewById(R.id.goodsTitle);
				titleTextView.setText(title);

				List<ExtraPurchaseItemBean> items = extraPurchase.getItems();
				// The adapter keeps this list by reference rather than copying it.
				viewAdapter.items = items;
				viewAdapter.notifyDataSetChanged();
			} else {
				setNoResultViewVisible(true);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Clearing the cache makes the next onResume fetch the summary again; until then both
		// money labels show '--'.
		account = null;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (yueTextView != null) {
					yueTextView.setText("--");
				}
				if (voucherTextView != null) {
					voucherTextView.setText("--");
				}
			}
		};
		runOnUiThread(run);
	}

	class ViewAdapter extends BaseAdapter {
		List<ExtraPurchaseItemBean> items;

		@Override
		public int getCount() {
			// With no items handed over yet, the list is empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public ExtraPurchaseItemBean getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the id.
			return i;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View retView;
			// Reuse a recycled row when one is offered; every field is rebound below, so nothing
			// from an earlier item remains.
			if (convertView != null) {
				retView = convertView;
			} else {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				retView = inflater.inflate(R.layout.list_item_account_goods, parent, false);
			}

			ExtraPurchaseItemBean itemBean = getItem(index);

			LazyLoadingImageView iconImageView =
					(LazyLoadingImageView) retView.findViewById(R.id.icon);
			TextView titleTextView = (TextView) retView.findViewById(R.id.title);
			TextView realPriceTextView = (TextView) retView.findViewById(R.id.realPrice);
			TextView markedPriceTextView = (TextView) retView.findViewById(R.id.markedPrice);
			TextView sellCountTextView = (TextView) retView.findViewById(R.id.sellCount);

			ViewUtil.prepareLazyLoadingImageView(iconImageView, itemBean.getIcon(), 0);
			titleTextView.setText(itemBean.getName());
			// A free item (cost 0) gets a suffix after its price.
			if (itemBean.getCost() == 0) {
				realPriceTextView.setText("\uFFE5" + itemBean.getCost() + "赠送");
			} else {
				realPriceTextView.setText("\uFFE5" + itemBean.getCost());
			}
			markedPriceTextView.setText("\uFFE5" + itemBean.getOriginalCost());
			// Strikes through the original price. Setting the flags outright replaces any other
			// paint flags the view had.
			markedPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			sellCountTextView.setText("售出 " + itemBean.getSellCount());
			// Hidden when nothing has been sold yet.
			sellCountTextView.setVisibility(
					itemBean.getSellCount() == 0 ? View.GONE : View.VISIBLE);

			return retView;
		}
	}
}
