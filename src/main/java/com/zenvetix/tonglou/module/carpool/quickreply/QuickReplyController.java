/*
 * A single inflated drawer view holds a handle badge and a list whose adapter reads the
 * controller's user list and unread map directly. updateUi replaces the users and then calls
 * updateBadge. updateBadge asks ChatManager for the per-user unread counts, and on success posts
 * the map to the view's thread, where the handle total and the rows are refreshed. Row taps go to
 * the one listener set with setQuickReplyItemEventListener and are dropped while none is set.
 */
package com.zenvetix.tonglou.module.carpool.quickreply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drawer of users to reach quickly: each row offers a quick reply, a message and a call, and
 * shows the user's unread message count. The handle shows the total unread count.
 */
public class QuickReplyController {

	/**
	 * Callbacks for the four tappable parts of a row; each receives the user bound to that row.
	 */
	public interface IQuickReplyItemEventListener {
		void onUserAvatarClicked(UserInfoBean user);

		void onQuickReplyClicked(UserInfoBean user);

		void onMessageClicked(UserInfoBean user);

		void onCallClicked(UserInfoBean user);
	}

	/**
	 * Root of the drawer; it is also used in updateBadge to post results back onto the view's
	 * thread.
	 */
	private View view;
	private TextView badgeView;
	private ViewAdapter adapter = new ViewAdapter();
	private List<UserInfoBean> users;
	/**
	 * Unread count per user id. It is replaced as a whole by each successful query, so ids missing
	 * from the answer show no badge.
	 */
	private Map<Long, Integer> unreadCounts = new HashMap<Long, Integer>();
	private IQuickReplyItemEventListener eventListener;

	public QuickReplyController(Context context) {
		// Inflated with no parent, since the caller places the returned view itself.
		view = LayoutInflater.from(context).inflate(R.layout.quick_reply_drawer, null);
		badgeView = (TextView) view.findViewById(R.id.badge);
		((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
	}

	public View getView() {
		return view;
	}

	public void setQuickReplyItemEventListener(IQuickReplyItemEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * The list is refreshed at once with the new users; their counts follow once the asynchronous
	 * query answers.
	 */
	public void updateUi(List<UserInfoBean> users) {
		this.users = users;
		adapter.notifyDataSetChanged();
		updateBadge();
	}

	/**
	 * Queries the unread one-to-one messages of the listed users; the answer is shown on the UI
	 * thread. Does nothing before the first updateUi.
	 */
	public void updateBadge() {
		// No users yet means there are no ids to query.
		if (users == null) {
			return;
		}
		List<Long> userIds = new ArrayList<Long>();
		for (UserInfoBean user : users) {
			userIds.add(user.getUserId());
		}
		// A failed query, or a null map, leaves the old counts and badges as they were.
		ChatManager.getInstance().queryUnReadChat1v1MessageCount(userIds, new ChatManager.IChatMessageActionResult<Map<Long, Integer>>() {
			@Override
			public void actionFinish(boolean status, final Map<Long, Integer> result) {
				if (status && result != null) {
					// The map is swapped and the adapter notified inside the posted runnable, so
					// the adapter never sees the map change outside that thread.
					view.post(new Runnable() {
						@Override
						public void run() {
							unreadCounts = result;
							int total = 0;
							// Null entries count as 0; for example {1: 2, 2: null, 3: 5} gives a
							// handle total of 7.
							for (Integer count : result.values()) {
								total += count == null ? 0 : count;
							}
							showCount(badgeView, total);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/**
	 * Hidden for null or zero, so a user with no entry in the map shows no badge.
	 */
	private static void showCount(TextView badge, Integer count) {
		badge.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
		badge.setText(String.valueOf(count));
	}

	class ViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are user ids rather than positions.
			return users.get(position).getUserId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_reply_list_item, parent, false);
			}
			final UserInfoBean user = users.get(position);
			LazyLoadingImageView avatar = (LazyLoadingImageView) convertView.findViewById(R.id.avatar);
			ViewUtil.prepareUserIcon(avatar, user);
			((TextView) convertView.findViewById(R.id.name)).setText(user.getNickName());
			// unreadCounts.get gives null for a user absent from the last answer, and showCount
			// hides the badge for it.
			showCount((TextView) convertView.findViewById(R.id.badge), unreadCounts.get(user.getUserId()));

			// One listener per bind, since rows are recycled; the tapped view picks the event.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (eventListener == null) {
						return;
					}
					if (v.getId() == R.id.avatar) {
						eventListener.onUserAvatarClicked(user);
					} else if (v.getId() == R.id.quick_reply) {
						eventListener.onQuickReplyClicked(user);
					} else if (v.getId() == R.id.message) {
						eventListener.onMessageClicked(user);
					} else {
						eventListener.onCallClicked(user);
					}
				}
			};
			avatar.setOnClickListener(listener);
			convertView.findViewById(R.id.quick_reply).setOnClickListener(listener);
			convertView.findViewById(R.id.message).setOnClickListener(listener);
			convertView.findViewById(R.id.call).setOnClickListener(listener);
			return convertView;
		}
	}
}
