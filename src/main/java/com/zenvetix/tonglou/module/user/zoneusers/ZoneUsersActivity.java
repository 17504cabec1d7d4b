/*
 * Shows the members of one zone, 20 at a time. onResume requests the zone's full member id list
 * while userIds is null. loadMore then fetches records for the next 20 ids past those already
 * shown and appends them to usersOnShow, and updateUi recomputes hasMore and pushes the list to
 * the shared UserSearchAdapter. Scrolling onto the trailing "more" row starts the next page
 * through loadMore(View), which uses that row's progress indicator to block duplicate loads. Ids
 * whose records come back missing are removed from userIds, so positions in both lists stay
 * aligned.
 */
package com.zenvetix.tonglou.module.user.zoneusers;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.user.search.UserSearchAdapter;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.user.GetZoneMemberRequest;
import com.zenvetix.tonglou.network.user.GetZoneMemberResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZoneUsersActivity extends CommonActivity {

	private String zoneId;
	private String zoneName;
	UserSearchAdapter adapter;
	ListView listView;
	/**
	 * True while userIds holds more ids than usersOnShow; set in updateUi and read by the scroll
	 * listener.
	 */
	boolean hasMore;
	/**
	 * Progress view of the "more" row that started the current load; null until the first
	 * scroll-triggered load.
	 */
	protected View moreProgressView;
	List<Long> userIds;
	ArrayList<UserInfoBean> usersOnShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_users);
		zoneId = getIntent().getStringExtra("zoneId");
		zoneName = getIntent().getStringExtra("zoneName");
		getActionBar().setTitle(zoneName);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new UserSearchAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Last sum of first plus visible, used to skip repeated onScroll calls that report no
			// change.
			int lastCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int count = firstVisibleItem + visibleItemCount;
				if (count == lastCount) {
					return;
				}
				lastCount = count;
				// When the sum reaches the row count (for example first 15 plus 6 visible equals
				// 21 rows), the bottom child is the trailing "more" row, which only exists while
				// hasMore is set.
				if (count >= totalItemCount && hasMore) {
					int childCount = view.getChildCount();
					View moreProgressView = view.getChildAt(childCount - 1)
							.findViewById(R.id.more_progress);
					if (moreProgressView != null) {
						loadMore(moreProgressView);
					}
				}
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter gives the user id for a user row, or 0 for the "more" row.
				FlowUtil.startUserProfile(getActivity(),
						parent.getItemIdAtPosition(position));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The member list is requested only once; later resumes just refresh the adapter from what
		// is already loaded.
		if (shouldSendingRequest()) {
			sendRequest();
		}
		updateUi();
	}

	private boolean shouldSendingRequest() {
		return userIds == null;
	}

	private void sendRequest() {
		showLoading(false);
		GetZoneMemberRequest request = new GetZoneMemberRequest(getActivity(),
				zoneId);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				GetZoneMemberResponse getZoneMemberResponse = new GetZoneMemberResponse(
						response);
				final UsersResponseBean usersResponseBean = getZoneMemberResponse
						.getUsersResponseBean();
				if (usersResponseBean != null) {
					// The whole id list is stored first and then paged; on this first page
					// moreProgressView is still null, so the page is applied without the delay.
					userIds = usersResponseBean.getUserIds();
					loadMore();
				} else {
					hideLoading();
					ViewUtil.showNetworkErrorMessage(getActivity());
				}
			}
		});
	}

	void loadMore(View moreProgressView) {
		// A visible indicator means a load from this row is already in flight, so the repeated
		// scroll event is ignored.
		if (moreProgressView.getVisibility() == View.VISIBLE) {
			return;
		}
		moreProgressView.setVisibility(View.VISIBLE);
		// Only one indicator is tracked; the previous row's indicator is hidden before the new one
		// is remembered.
		if (this.moreProgressView != moreProgressView) {
			if (this.moreProgressView != null) {
				this.moreProgressView.setVisibility(View.GONE);
			}
			this.moreProgressView = moreProgressView;
		}
		loadMore();
	}

	private void loadMore() {
		// Paging is by position. For example, with 40 users shown, ids 40 to 59 are requested, or
		// fewer near the end of the list.
		int startIndex = 0;
		if (usersOnShow != null) {
			startIndex = usersOnShow.size();
		}
		final ArrayList<Long> requestUserIds = new ArrayList<Long>();
		for (int i = startIndex; i < startIndex + 20 && i < userIds.size(); i++) {
			requestUserIds.add(userIds.get(i));
		}
		if (requestUserIds.size() > 0) {
			final long startTime = System.currentTimeMillis();
			UserManager.getInstance().fetchUsers(getActivity(), requestUserIds,
					false,
					new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
						@Override
						public void actionFinish(boolean resultOk,
								final Map<Long, UserInfoBean> data,
								HttpResponse response) {
							final long delay;
							{
								// Holds the result until 500 ms after the request began, clamped
								// to 0–500 ms; for example, a reply after 120 ms waits 380 ms, and
								// one after 700 ms waits 0.
								long sleepTime = startTime + 500
										- System.currentTimeMillis();
								if (sleepTime > 500) {
									sleepTime = 500;
								}
								if (sleepTime < 0) {
									sleepTime = 0;
								}
								delay = sleepTime;
							}
							if (resultOk) {
								final Runnable run = new Runnable() {
									@Override
									public void run() {
										hideLoading();
										if (usersOnShow == null) {
											usersOnShow = new ArrayList<UserInfoBean>();
										}
										for (int i = 0; i < requestUserIds
												.size(); i++) {
											UserInfoBean user = data
													.get(requestUserIds.get(i));
											if (user != null) {
												usersOnShow.add(user);
											} else {
												// Removing a missing user's id, by value, keeps
												// later indexes into userIds in step with
												// usersOnShow.
												userIds.remove(requestUserIds
														.get(i));
											}
										}
										updateUi();
									}
								};

								// With no tracked "more" row, the page is applied at once;
								// otherwise it runs through the row's queue after the delay.
								if (moreProgressView == null) {
									run.run();
								} else {
									moreProgressView.postDelayed(run, delay);
								}
							} else {
								// network exception.
								Runnable run = new Runnable() {
									@Override
									public void run() {
										hideLoading();
										ViewUtil.showNetworkErrorMessage(getActivity());
										if (moreProgressView != null) {
											moreProgressView
													.setVisibility(View.GONE);
										}
									}
								};

								runOnUiThread(run);
							}
						}
					});
		} else {
			// No ids are left to fetch, so this only clears loading and refreshes, which sets
			// hasMore to false.
			hideLoading();
			updateUi();
		}
	}

	private void updateUi() {
		// Requires both lists. For example, 45 ids with 40 shown give true, and before the first
		// page, while usersOnShow is null, the result is false.
		hasMore = userIds != null
				&& (usersOnShow != null && userIds.size() - usersOnShow.size() > 0);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The adapter holds usersOnShow itself, so later appends reach it on the next
				// update.
				adapter.update(usersOnShow, hasMore);
			}
		};
		runOnUiThread(run);

	}

}
