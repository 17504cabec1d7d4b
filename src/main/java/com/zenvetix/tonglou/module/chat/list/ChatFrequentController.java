/*
 * Builds a grid of frequent contacts and fills it over two network calls. First it gets the
 * contact ids, then it fetches their user info. The rows are then read from the user cache in id
 * order, and the adapter is updated on the UI thread. A no-result view is shown whenever the grid
 * is empty, and tapping a contact opens a one-to-one chat with them.
 */
package com.zenvetix.tonglou.module.chat.list;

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
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatFrequentController implements AdapterView.OnItemClickListener {
	private CommonActivity activity;
	private ViewAdapter adapter;

	private View view;

	public ChatFrequentController(CommonActivity activity, ViewGroup parentView) {
		this.activity = activity;
		
		// Inflated without attaching to parentView; the caller adds the result, which getView
		// returns.
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_frequent_contacts, parentView, false);
		
		init(view);
	}

	public View getView() {
		return view;
	}

	public void reloadView() {
		// This callback ignores the success flag and only checks whether the id list is null.
		UserManager.getInstance().queryFrequentContacts(activity, new AbstractManager.INetworkDataListener<List<Long>>() {
			@Override
			public void actionFinish(boolean success, final List<Long> userIds, HttpResponse resp) {
				// A null id list clears the grid, and the adapter's notifyDataSetChanged then
				// shows the no-result view.
				if (userIds == null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setUsers(null);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					// The returned map is not used. Users are read back from the cache in userIds
					// order, and any id not cached is dropped. For example, ids [5, 9, 2] with 9
					// missing from the cache give rows for 5 and 2.
					UserManager.getInstance().fetchUsers(activity, userIds, false, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
						@Override
						public void actionFinish(boolean success, Map<Long, UserInfoBean> data, HttpResponse resp) {
							final List<UserInfoBean> users = new ArrayList<UserInfoBean>();
							for(Long userId : userIds){
								UserInfoBean user = UserManager.getInstance().getCachedUser(userId);
								if(user!=null){
									users.add(user);
								}
							}
							// The adapter's list is replaced and refreshed only on the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setUsers(users);
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
				}

			}
		});
	}

	private void init(View v) {
		// The adapter is created before reloadView so the callbacks always find it. Loading starts
		// as soon as the controller is built.
		adapter = new ViewAdapter();
		
		GridView shortcuts = (GridView) v.findViewById(R.id.gridview);
		shortcuts.setAdapter(adapter);
		shortcuts.setOnItemClickListener(this);
		reloadView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the adapter's getItem, which returns the UserInfoBean for
		// that row.
		UserInfoBean item = (UserInfoBean) parent.getItemAtPosition(position);
        FlowUtil.startChat1v1(parent.getContext(), item.getUserId());
	}

	
	class ViewAdapter extends BaseAdapter {
		private List<UserInfoBean> users;

		/**
		 * Only stores the reference; notifyDataSetChanged must follow to redraw the grid and
		 * update the no-result view.
		 */
		private void setUsers(List<UserInfoBean> users) {
			this.users = users;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			try {
				view.findViewById(R.id.no_result).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// A null list, as set after a failed id query, counts as empty.
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the user id.
			return users.get(position).getUserId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a missing row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_item_frequent_contacts, parent, false);
			}
			LazyLoadingImageView avatar = (LazyLoadingImageView) convertView.findViewById(R.id.avatar);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);

			UserInfoBean user = (UserInfoBean) getItem(position);

			ViewUtil.prepareUserIcon(avatar, user);
			// The badge is set both ways because recycled rows keep the visibility from their last
			// user.
			if(UserManager.getInstance().isGreenHoney(user)) {
				convertView.findViewById(R.id.green_china_avatar).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.green_china_avatar).setVisibility(View.GONE);
			}
			nameTextView.setText(user.getNickName());
			return convertView;
		}

	}
}
