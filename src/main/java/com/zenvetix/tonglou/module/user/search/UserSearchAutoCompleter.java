/*
 * Drives user search for the action-bar search view. search sends the keyword to the server, then
 * fetches user records for the returned ids, caches the ordered list under the keyword in
 * resultCache, and posts reloadData. reloadData reads the cache for the text currently in the edit
 * field, so a late reply for an older keyword fills the cache without replacing what is on screen.
 * getAdapter creates the adapter lazily, and reloadData uses it directly, so getAdapter must run
 * before any reload.
 */
package com.zenvetix.tonglou.module.user.search;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.user.SearchUserRequest;
import com.zenvetix.tonglou.network.user.SearchUserResponse;
import com.zenvetix.tonglou.ui.ActionBarSearchAutoCompleter;
import com.zenvetix.tonglou.ui.ActionBarSearchView;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSearchAutoCompleter extends
		ActionBarSearchAutoCompleter<UserInfoBean> {

	public UserSearchAutoCompleter(Activity activity,
			final ActionBarSearchView searchView, final ListView resultsListView) {
		super(activity, searchView, resultsListView);
	}

	/**
	 * Created lazily in getAdapter; reloadData and onItemSelect use it without a null check.
	 */
	UserSearchAdapter userSearchAdapter;

	@Override
	public ListAdapter getAdapter() {
		if (userSearchAdapter == null) {
			userSearchAdapter = new UserSearchAdapter();
		}
		return userSearchAdapter;
	}

	@Override
	public void updateUi() {
		// Refreshes from the cache for the current text and leaves the no-result view as it is.
		reloadData(null, false);
	}

	@Override
	public void search(final String keyword) {
		// A null or empty keyword sends nothing and leaves the loading indicator as it was.
		if (keyword == null || keyword.length() == 0) {
			return;
		}
		showLoading();
		SearchUserRequest request = new SearchUserRequest(activity, keyword, 10);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SearchUserResponse searchUserResponse = new SearchUserResponse(
						response);
				final UsersResponseBean usersResponseBean = searchUserResponse
						.getUsersResponseBean();
				if (usersResponseBean != null) {
					final List<Long> userIds = usersResponseBean.getUserIds();
					if (userIds != null && userIds.size() > 0) {
						UserManager.getInstance().fetchUsers(activity,
								userIds, false,
								new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
									@Override
									public void actionFinish(boolean resultOk,
											Map<Long, UserInfoBean> data,
											HttpResponse response) {
										hideLoading();
										// Builds one entry per returned id from UserManager's
										// cache, keeping the server's order.
										ArrayList<UserInfoBean> result = new ArrayList<UserInfoBean>();
										for (int i = 0; i < userIds.size(); i++) {
											Long id = userIds.get(i);
											UserInfoBean user = UserManager
													.getInstance().getCachedUser(id);
											result.add(user);
										}
										resultCache.put(keyword, result);
										Runnable run = new Runnable() {
											@Override
											public void run() {
												reloadData(keyword, true);
											}
										};

										// Posting through editText runs reloadData from the view's
										// message queue.
										editText.post(run);
									}
								});
					} else {

						hideLoading();
						// With no ids, the keyword gets no cache entry. A successful status still
						// reloads so that the no-result view appears, while a failed one leaves
						// the screen unchanged.
						if (response.isStatusOK()) {
							Runnable run = new Runnable() {
								@Override
								public void run() {
									reloadData(keyword, true);
								}
							};

							editText.post(run);
						}
					}

				} else {

					hideLoading();
					if (response.isStatusOK()) {
						Runnable run = new Runnable() {
							@Override
							public void run() {
								reloadData(keyword, true);
							}
						};

						editText.post(run);
					}
				}
			}
		});
	}

	private void reloadData(String keywordSearching, boolean showNoResult) {
		// The cache is keyed by the field's current text, not by keywordSearching. For example, if
		// "ab" was searched and the text is now "abc", the "abc" entry, possibly null, is shown.
		String keyword = editText.getText().toString();
		if (keyword == null) {
			keyword = "";
		}
		List<UserInfoBean> result = resultCache.get(keyword);
		userSearchAdapter.update(result, false);
		if (showNoResult && keywordSearching != null) {
			try {
				// Only a search matching the current text may change the no-result view, which is
				// visible when the result is null or empty.
				if (keywordSearching.equals(keyword)) {
					activity.findViewById(R.id.no_result).setVisibility(
							(result != null && result.size() > 0) ? View.GONE
									: View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onItemSelect(int position) {
		// Returns the row's user id; this class only calls update with hasMore false, so there is
		// no "more" row.
		long userId = userSearchAdapter.getItemId(position);
		FlowUtil.startUserProfile(activity, userId);
	}

}
