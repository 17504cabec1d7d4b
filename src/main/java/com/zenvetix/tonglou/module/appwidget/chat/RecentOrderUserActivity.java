/*
 * Shows a grid of users from recent carpool orders, and tapping a cell opens a 1v1 chat with that
 * user. The grid is filled first from cached users only. A network fetch then runs, and the grid
 * is rebuilt from the cache afterwards, keeping the order of the id list. The adapter switches the
 * no-result view on every refresh, so an empty or null list shows the placeholder text and icon.
 */
package com.zenvetix.tonglou.module.appwidget.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentOrderUserActivity extends CommonActivity {

	private GridView gridView;
	private ViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_frequent_contacts);

		// Placeholder text and top icon, shown only while the grid has no items.
		TextView noResultView = (TextView) findViewById(R.id.no_result_text);
		noResultView.setText("正在拼车的联系人将显示在这里");
		noResultView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.recent_order_user_no_result_icon), null, null);

		
		adapter = new ViewAdapter();
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemIdAtPosition returns the adapter's getItemId, which is the user id.
				FlowUtil.startChat1v1(RecentOrderUserActivity.this.getActivity(), parent.getItemIdAtPosition(position), null, true);
			}
		});
		
		List<Long> userIds = CarpoolManager.getInstance().getUsersOfRecentOrders();
		// With a null id list no fetch is made. The notify call alone shows the empty view.
		if (userIds != null) {
			List<UserInfoBean> users = new ArrayList<UserInfoBean>();
			for (Long userId : userIds) {
				// Uncached users are skipped. For ids [1,2,3] with only 2 cached, the grid first
				// shows one cell.
				UserInfoBean user = UserManager.getInstance().getCachedUser(userId);
				if (user != null) {
					users.add(user);
				}
			}
			adapter.setUsers(users);
			adapter.notifyDataSetChanged();
			
			requestUsers(userIds);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void requestUsers(final List<Long> userIds) {
		showActionbarLoading();
		UserManager.getInstance().fetchUsers(this, userIds, false, new AbstractManager.INetworkDataListener<Map<Long,UserInfoBean>>() {
			@Override
			public void actionFinish(boolean success, Map<Long,UserInfoBean> data, HttpResponse response) {
				hideActionbarLoading();
				
				// The list is rebuilt from the cache rather than from the returned map, so it
				// follows userIds order and includes users cached earlier.
				final List<UserInfoBean> users = new ArrayList<UserInfoBean>();
				for (Long userId : userIds) {
					UserInfoBean user = UserManager.getInstance().getCachedUser(userId);
					if (user != null) {
						users.add(user);
					}
				}
				// Adapter changes and the no-result view are applied on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setUsers(users);
						adapter.notifyDataSetChanged();
					}
				});

				// The retry dialog appears only when the request failed and some ids are still
				// uncached. With 3 ids and 3 cached, a failure shows nothing. A retry runs the
				// whole fetch again with the same ids.
				if (!success && users.size() != userIds.size()) {
					ViewUtil.showNetworkErrorDialog(RecentOrderUserActivity.this.getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestUsers(userIds);
						}
					}, null);
				}
			}
		});
	}
	
	/**
	 * Holds whatever list setUsers was given, with no copy. It reports each user's id as the item
	 * id.
	 */
	class ViewAdapter extends BaseAdapter{
		List<UserInfoBean> users;
		
		void setUsers(List<UserInfoBean> users) {
			this.users = users;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh also shows or hides the no-result view, based on whether the count is
			// 0.
			findViewById(R.id.no_result).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be refreshed before any data arrives.
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return users.get(position).getUserId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item_frequent_contacts, parent, false);
			}
			LazyLoadingImageView avatarImageView = (LazyLoadingImageView) convertView.findViewById(R.id.avatar);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
			
			UserInfoBean user = (UserInfoBean) getItem(position);
			ViewUtil.prepareUserIcon(avatarImageView, user);
			// The badge is set in both branches, because a recycled row may still show the
			// previous user's state.
			if (UserManager.getInstance().isGreenHoney(user)) {
				convertView.findViewById(R.id.green_china_avatar).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.green_china_avatar).setVisibility(View.GONE);
			}
			nameTextView.setText(user.getNickName());
			return convertView;
		}
	}
}
