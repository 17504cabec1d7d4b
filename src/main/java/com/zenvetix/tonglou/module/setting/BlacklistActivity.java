/*
 * Lists the users the current user has blocked. Each onStart queries the blocked user ids, then
 * fetches their profiles. It rebuilds the list in id order and hands it to the adapter on the UI
 * thread. Tapping a row opens that user's profile.
 */
package com.zenvetix.tonglou.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.user.search.UserSearchAdapter;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlacklistActivity extends CommonActivity {

	/**
	 * Shared by the list view and the network callbacks, which replace its contents.
	 */
	UserSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blacklist);

		adapter = new UserSearchAdapter();

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = adapter.getItem(position);
				// Rows whose item is not a UserInfoBean are ignored.
				if (obj != null && obj instanceof UserInfoBean) {
					FlowUtil.startUserProfile(getActivity(),
							((UserInfoBean) obj).getUserId());
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Run in onStart, so the list refreshes each time the screen becomes visible again.
		UserManager.getInstance().queryBlackUser(getActivity(),
				new AbstractManager.INetworkDataListener<List<Long>>() {

					@Override
					public void actionFinish(boolean success,
							final List<Long> userIds, HttpResponse response) {
						// If either request fails, the adapter keeps its previous contents.
						if (success) {
							UserManager.getInstance().fetchUsers(getActivity(),
									userIds, false,
									new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

										@Override
										public void actionFinish(
												boolean success,
												Map<Long, UserInfoBean> map,
												HttpResponse response) {
											if (success) {
												final List<UserInfoBean> userInfoBeans = new ArrayList<UserInfoBean>();
												if (map != null
														&& map.size() > 0) {
													// Iterates the id list rather than the map, so rows
													// follow the order of the blacklist response and ids
													// without a profile are skipped; ids [5, 9, 2] with
													// no profile for 9 give rows for 5 then 2.
													for (Long userId : userIds) {
														UserInfoBean info = map
																.get(userId);
														if (info != null) {
															userInfoBeans
																	.add(info);
														}
													}
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														adapter.update(
																userInfoBeans,
																false);
													}
												});
											}
										}
									});
						}
					}
				});

	}

}
