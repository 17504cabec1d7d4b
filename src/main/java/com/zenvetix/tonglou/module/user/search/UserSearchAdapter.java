/*
 * Renders a list of users with one row per user, plus an optional trailing "more" row when hasMore
 * is set. Callers push data through update, which refreshes the list. getCount adds the extra row,
 * and getView picks the "more" layout for the position equal to the user count. User rows and the
 * "more" row share one inflated layout and only toggle which container is visible, so a recycled
 * view can serve either kind.
 */
package com.zenvetix.tonglou.module.user.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class UserSearchAdapter extends BaseAdapter {

	/**
	 * Holds the current rows. getCount treats null as empty, while getItem, getItemId and getView
	 * read it directly, so they expect a count above zero.
	 */
	List<UserInfoBean> users;
	boolean hasMore;

	public void update(List<UserInfoBean> users, boolean hasMore) {
		this.users = users;
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count;
		// An empty or null list yields zero rows even when hasMore is true, so a lone "more" row
		// is never shown; for example, 5 users with hasMore give 6 rows.
		if (users == null || users.size() == 0) {
			count = 0;
		} else {
			count = users.size();
			if (hasMore) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The position equal to users.size() is the "more" row, which has no item.
		return position < users.size() ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The "more" row and any out-of-range position map to id 0.
		if (position >= 0 && position < users.size()) {
			UserInfoBean user = users.get(position);
			return user.getUserId();
		} else {
			return 0;
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_user, null);
		}
		View moreView = view.findViewById(R.id.info_view_more);
		View mainContainer = view.findViewById(R.id.container_main);
		// The extra row's progress indicator starts hidden; ZoneUsersActivity's loadMore makes it
		// visible while a page loads.
		if (position == users.size()) {
			mainContainer.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);

			View moreProgressView = moreView.findViewById(R.id.more_progress);
			moreProgressView.setVisibility(View.GONE);
		} else {
			mainContainer.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			UserInfoBean user = users.get(position);
			prepareContainer(mainContainer, user);
		}
		return view;
	}

	private void prepareContainer(View view, UserInfoBean user) {
		TextView nameView = (TextView) view.findViewById(R.id.user_name_1);
		nameView.setText(user.getNickName());
		TextView zoneView = (TextView) view.findViewById(R.id.user_zone_1);
		zoneView.setText(user.getZoneName());

		LazyLoadingImageView iconView = (LazyLoadingImageView) view
				.findViewById(R.id.user_icon_1);
		ViewUtil.prepareUserIcon(iconView, user);

		// The badge is set in both branches because a recycled row may still show the previous
		// user's state.
		if (UserManager.getInstance().isGreenHoney(user)) {
			view.findViewById(R.id.green_china_avatar).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.green_china_avatar)
					.setVisibility(View.GONE);
		}

		ImageView userVerifyView = (ImageView) view.findViewById(R.id.user_verify_1);
		ViewUtil.prepareUserVerifiedImageView(userVerifyView, user);

		int carpoolLevel = user.getCarpoolLevel();
		ViewGroup levelView = (ViewGroup) view.findViewById(R.id.user_level_1);
		// A level of zero or below still shows one indicator. For example, level 3 in a group of 5
		// children shows the first 3 and hides the last 2, and a level above the child count shows
		// them all.
		if (carpoolLevel <= 0) {
			carpoolLevel = 1;
		}
		for (int i = 0; i < carpoolLevel && i < levelView.getChildCount(); i++) {
			levelView.getChildAt(i).setVisibility(View.VISIBLE);
		}
		for (int i = carpoolLevel; i < levelView.getChildCount(); i++) {
			levelView.getChildAt(i).setVisibility(View.GONE);
		}
	}

}
