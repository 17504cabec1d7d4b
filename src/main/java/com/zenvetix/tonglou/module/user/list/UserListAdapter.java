/*
 * Feeds a ListView with nearby-user rows plus an optional trailing "more" row. The owner passes a
 * user list and a has-more flag to update, which refreshes the list. getCount adds a slot for the
 * "more" row, and getView draws that row at position users.size(). Each inflated item holds both
 * row layouts: even positions use the second container and odd positions the first, each filled by
 * its own prepare method with name, zone, icon, badge, sex icon and level marks.
 */
package com.zenvetix.tonglou.module.user.list;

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

public class UserListAdapter extends BaseAdapter {

    /**
     * Keeps the reference passed to update rather than a copy, so the owner's later appends show
     * up at the next notifyDataSetChanged.
     */
    List<UserInfoBean> users;
    boolean hasMore;

    void update(List<UserInfoBean> users, boolean hasMore) {
        this.users = users;
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null or empty list gives zero rows, so a lone "more" row never appears even when
        // hasMore is set; 10 users with hasMore gives 11 rows.
        if (users != null && users.size() != 0) {
            count = users.size();
            if (hasMore) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        long userId = 0;
        // Position users.size() is the "more" row, which falls outside this range and gets id 0;
        // the fragment's click handler reads ids through getItemIdAtPosition, so getItem returning
        // null does not matter there.
        if (position >= 0 && position < users.size()) {
            UserInfoBean user = users.get(position);
            userId = user.getUserId();
        }

        return userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nearby_user, null);
        }

        View moreView = view.findViewById(R.id.info_view_more);
        View container1 = view.findViewById(R.id.container_style_1);
        View container2 = view.findViewById(R.id.container_style_2);

        // The "more" row; its spinner is reset to GONE on every bind, which lets the fragment's
        // scroll handler treat a hidden spinner as "no load running yet".
        if (position == users.size()) {
            container1.setVisibility(View.GONE);
            container2.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            View moreProgressView = moreView.findViewById(R.id.more_progress);
            moreProgressView.setVisibility(View.GONE);
        } else {
            UserInfoBean user = users.get(position);
            // Position 0 uses container 2 and position 1 uses container 1, alternating from there;
            // default is unreachable for non-negative positions.
            switch (position % 2) {
                case 0:
                    container1.setVisibility(View.GONE);
                    container2.setVisibility(View.VISIBLE);
                    prepareContainer2(container2, user);
                    break;
                case 1:
                    container1.setVisibility(View.VISIBLE);
                    container2.setVisibility(View.GONE);
                    prepareContainer1(container1, user);
                    break;
                default:
                    break;
            }
            // Recycled views may have been the "more" row, so that section must be hidden again
            // here.
            moreView.setVisibility(View.GONE);
        }
        return view;
    }

    private void prepareContainer1(View container1, UserInfoBean user) {
        TextView nameView = (TextView) container1.findViewById(R.id.user_name_1);
        nameView.setText(user.getNickName());
        // zone
        TextView zoneView = (TextView) container1.findViewById(R.id.user_zone_1);
        zoneView.setText(user.getZoneName());
        // icon
        LazyLoadingImageView iconView = (LazyLoadingImageView) container1.findViewById(R.id.user_icon_1);
        ViewUtil.prepareUserIcon(iconView, user);
        
        // show green china icon?
        if(UserManager.getInstance().isGreenHoney(user)){
            container1.findViewById(R.id.green_china_avatar_1).setVisibility(View.VISIBLE);
        }else{
            container1.findViewById(R.id.green_china_avatar_1).setVisibility(View.GONE);
        }
        
        // sex
        ImageView sexView = (ImageView) container1.findViewById(R.id.user_sex_1);
        // Sex code 2 gives the female icon; any other value, including unset, gives the male icon.
        sexView.setImageResource((user.getSex() == 2) ? R.drawable.profile_sex_icon_female
                : R.drawable.profile_sex_icon_male);
        // level;
        int carpoolLevel = user.getCarpoolLevel();
        ViewGroup levelView = (ViewGroup) container1.findViewById(R.id.user_level_1);
        // Level is clamped to at least 1, so every user shows one mark. Level 3 with five child
        // views shows children 0 to 2 and hides 3 and 4. A level above the child count shows all
        // of them, and the second loop then does nothing.
        carpoolLevel = carpoolLevel <= 0 ? 1 : carpoolLevel;
        for (int i = 0; i < carpoolLevel && i < levelView.getChildCount(); i++) {
            levelView.getChildAt(i).setVisibility(View.VISIBLE);
        }

        for (int i = carpoolLevel; i < levelView.getChildCount(); i++) {
            levelView.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors prepareContainer1 using the "_2" view ids, so a change to one row style needs the
     * same change here.
     */
    private void prepareContainer2(View container2, UserInfoBean user) {
        TextView nameView = (TextView) container2.findViewById(R.id.user_name_2);
        nameView.setText(user.getNickName());
        // zone
        TextView zoneView = (TextView) container2.findViewById(R.id.user_zone_2);
        zoneView.setText(user.getZoneName());
        // icon
        LazyLoadingImageView iconView = (LazyLoadingImageView) container2.findViewById(R.id.user_icon_2);
        ViewUtil.prepareUserIcon(iconView, user);
        
        // show green china icon?
        if(UserManager.getInstance().isGreenHoney(user)){
            container2.findViewById(R.id.green_china_avatar_2).setVisibility(View.VISIBLE);
        }else{
            container2.findViewById(R.id.green_china_avatar_2).setVisibility(View.GONE);
        }
        
        
        // sex
        ImageView sexView = (ImageView) container2.findViewById(R.id.user_sex_2);
        sexView.setImageResource((user.getSex() == 2) ? R.drawable.profile_sex_icon_female
                : R.drawable.profile_sex_icon_male);
        // level;
        int carpoolLevel = user.getCarpoolLevel();
        ViewGroup levelView = (ViewGroup) container2.findViewById(R.id.user_level_2);
        carpoolLevel = carpoolLevel <= 0 ? 1 : carpoolLevel;
        for (int i = 0; i < carpoolLevel && i < levelView.getChildCount(); i++) {
            levelView.getChildAt(i).setVisibility(View.VISIBLE);
        }

        for (int i = carpoolLevel; i < levelView.getChildCount(); i++) {
            levelView.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
