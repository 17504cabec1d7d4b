/*
 * Shows a user's profile for the intent's userId, drawing a cached UserInfoBean first, then
 * refreshing from three requests (the user, their route counts, their driver profile), each
 * storing its result and rerunning updateUi on the UI thread. The options menu toggles blacklist
 * and frequent-contact membership through UserManager, and updateMenuUi titles the items from two
 * id lists taken from UserManager's cache or queried when absent. Click handlers log an event when
 * given a view and open zone, comment, chat or photo screens.
 */
package com.zenvetix.tonglou.module.user.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolUserRoutesCount;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 主要展示用户信息
 */
public class UserDetailActivity extends CommonActivity {
    /**
     * Profile being shown; null until the cache or fetchUser supplies one, and updateUi draws
     * nothing while it is null.
     */
    UserInfoBean user;

    /**
     * Set from a successful route count reply just before updateUi reruns.
     */
    CarpoolUserRoutesCount routesCount;

    /** 依据初始化界面输入参数，是否显示Chat链接。 */
    boolean shouldShowChat;

    /**
     * Id of the profile owner from the userId extra; 0 means none was given and the activity
     * closes in onCreate.
     */
    long userId;

    /**
     * Driver details from queryDriverProfile; while null, the driver description shows "--".
     */
    DriverProfileBean driverProfile;

    /**
     * Taken from UserManager's cache or filled by queryBlackUser; null means not yet known.
     */
    List<Long> blacklistUsers;

    List<Long> frequentContacts;

    /**
     * Kept so updateMenuUi can retitle them; both are null until onCreateOptionsMenu runs.
     */
    MenuItem blackItem;

    MenuItem frequentItem;

    /**
     * Titles follow list membership, and a list that is still null counts as "not contained". Until
     * onCreateOptionsMenu has set both menu items, this does nothing.
     */
    private void updateMenuUi() {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (blackItem == null || frequentItem == null) {
                    return;
                }
                if (blacklistUsers != null && blacklistUsers.contains(userId)) {
                    blackItem.setTitle("从黑名单列表移除");
                } else {
                    blackItem.setTitle("加入黑名单");
                }

                if (frequentContacts != null && frequentContacts.contains(userId)) {
                    frequentItem.setTitle("从常用联系人列表移除");
                } else {
                    frequentItem.setTitle("添加到常用联系人");
                }

            }
        };
        // Posted to the UI thread because this is called from network callbacks as well as from
        // onCreateOptionsMenu.
        runOnUiThread(run);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_detail, menu);
        blackItem = menu.findItem(R.id.add_black);
        frequentItem = menu.findItem(R.id.add_frequent);
        // Needed here because the id lists may have arrived before the menu existed, when
        // updateMenuUi returned early.
        updateMenuUi();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.feedback: {
                // Compares with the signed-in user from ContextManager, so reporting oneself shows
                // a toast instead of opening the feedback screen.
                if (ContextManager.getInstance().getCurrentUser().getUserId() == userId) {
                    ViewUtil.showToastMessage(getActivity(), "不能投诉自己");
                } else {
                    FlowUtil.startFeedback(this, userId);
                }
                break;
            }
            case R.id.add_frequent: {
                // Loading is shown before the branch, so the self-add branch below must hide it
                // again because it sends no request.
                showLoading();
                if (frequentContacts != null && frequentContacts.contains(userId)) {
                    UserManager.getInstance().removeFrequentContact(getActivity(), userId,
                            new AbstractManager.INetworkDataListener<Void>() {

                                @Override
                                public void actionFinish(boolean success, Void data,
                                        HttpResponse response) {
                                    hideLoading();
                                    if ( !success) {
                                        ViewUtil.showNetworkErrorMessage(getActivity(), response);
                                    } else {
                                        updateMenuUi();
                                    }
                                }
                            });
                } else {
                    if (userId == ContextManager.getInstance().getCurrentUserId()) {
                        hideLoading();
                        ViewUtil.showToastMessage(getActivity(), R.string.can_not_add_self_frequent);
                    } else {
                        UserManager.getInstance().addFrequentContact(getActivity(), userId,
                                new AbstractManager.INetworkDataListener<Void>() {

                                    @Override
                                    public void actionFinish(boolean success, Void data,
                                            HttpResponse response) {
                                        hideLoading();
                                        if ( !success) {
                                            ViewUtil.showNetworkErrorMessage(getActivity(),
                                                    response);
                                        } else {
                                            updateMenuUi();
                                        }
                                    }
                                });

                    }
                }
                break;

            }
            case R.id.add_black: {

                // Unlike add_frequent, loading is shown only where a request is made; adding to
                // the blacklist first asks for confirmation and starts loading only when the
                // confirm button is pressed.
                if (blacklistUsers != null && blacklistUsers.contains(userId)) {
                    showLoading();
                    UserManager.getInstance().removeBlackUser(getActivity(), userId,
                            new AbstractManager.INetworkDataListener<Void>() {

                                @Override
                                public void actionFinish(boolean success, Void data,
                                        HttpResponse response) {
                                    hideLoading();
                                    if ( !success) {
                                        ViewUtil.showNetworkErrorMessage(getActivity(), response);
                                    } else {
                                        updateMenuUi();
                                    }
                                }
                            });
                } else {
                    if (userId == ContextManager.getInstance().getCurrentUserId()) {
                        ViewUtil.showToastMessage(getActivity(), R.string.can_not_add_self_black);
                    } else {
                        ViewUtil.showAlert(getActivity(), "加入黑名单，您将不再收到对方的消息，并且你们互相看不到对方的拼车路线。", "加入黑名单", "取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading();
                                        UserManager.getInstance().addBlackUser(getActivity(),
                                                userId, new AbstractManager.INetworkDataListener<Void>() {

                                                    @Override
                                                    public void actionFinish(boolean success,
                                                            Void data, HttpResponse response) {
                                                        hideLoading();
                                                        if ( !success) {
                                                            ViewUtil.showNetworkErrorMessage(
                                                                    getActivity(), response);
                                                        } else {
                                                            updateMenuUi();
                                                        }
                                                    }
                                                });

                                    }
                                });

                    }
                }
                break;
            }
        }
        // Every item, handled or not, still goes on to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    private void initBlackAndFrequent() {
        // Each list is read from UserManager's cache and queried only when the cache returns null;
        // a failed query leaves the field null, so the menu keeps its add titles.
        blacklistUsers = UserManager.getInstance().getBlacklistUsers();
        if (blacklistUsers == null) {
            UserManager.getInstance().queryBlackUser(this, new AbstractManager.INetworkDataListener<List<Long>>() {

                @Override
                public void actionFinish(boolean success, List<Long> data, HttpResponse response) {
                    if (success) {
                        blacklistUsers = data;
                        updateMenuUi();
                    }
                }
            });
        }

        frequentContacts = UserManager.getInstance().getFrequentContacts();
        if (frequentContacts == null) {
            UserManager.getInstance().queryFrequentContacts(this,
                    new AbstractManager.INetworkDataListener<List<Long>>() {

                        @Override
                        public void actionFinish(boolean success, List<Long> data,
                                HttpResponse response) {
                            if (success) {

                                frequentContacts = data;
                                updateMenuUi();
                            }
                        }
                    });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Runs before userId is read, which works because it only fills the lists; membership is
        // checked against userId later, in updateMenuUi.
        initBlackAndFrequent();
        setContentView(R.layout.activity_user_detail);

        userId = this.getIntent().getLongExtra("userId", 0);
        shouldShowChat = getIntent().getBooleanExtra("shouldShowChat", false);

        // A missing extra yields 0 from getLongExtra, so no request is made and the activity
        // closes after an error message.
        if (userId == 0) {
            // 意外
            ViewUtil.showNetworkErrorMessage(this);
            finish();
        } else {

            // 首先读取缓存
            user = UserManager.getInstance().getCachedUser(userId);

            // 首先刷新一遍数据，再去修改
            updateUi();

            // Loading is shown only when the cache had nothing to draw; a cached profile is
            // displayed at once while the fetch refreshes it.
            if (user == null) {
                showLoading();
            }
            // On failure the activity finishes and a network error is shown, even when a cached
            // profile was already on screen.
            UserManager.getInstance().fetchUser(this, userId, true,
                    new AbstractManager.INetworkDataListener<UserInfoBean>() {

                        @Override
                        public void actionFinish(boolean success, UserInfoBean data,
                                HttpResponse response) {
                            hideLoading();
                            if (success) {
                                user = data;
                                // updateUi touches views, so it is posted to the UI thread after
                                // the result is stored.
                                Runnable run = new Runnable() {

                                    @Override
                                    public void run() {
                                        updateUi();
                                    }
                                };

                                runOnUiThread(run);
                            } else {
                                finish();
                                ViewUtil.showNetworkError(getActivity(), response, null, null);
                            }
                        }
                    });

            // 读取用户的拼车统计信息
            showActionbarLoading();
            // Uses the action bar indicator, separate from the main loading view, so this request
            // and fetchUser each hide only their own.
            CarpoolManager.getInstance().requestUserRoutesCount(this, userId,
                    new AbstractManager.INetworkDataListener<CarpoolUserRoutesCount>() {

                        @Override
                        public void actionFinish(boolean success, final CarpoolUserRoutesCount data,
                                HttpResponse response) {
                            hideActionbarLoading();
                            if (success) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        routesCount = data;
                                        updateUi();
                                    }
                                });
                            }
                        }
                    });

            // Shows no loading indicator and ignores failures, which leaves the driver description
            // at "--".
            CarpoolManager.getInstance().queryDriverProfile(getActivity(), userId,
                    new AbstractManager.INetworkDataListener<DriverProfileBean>() {

                        @Override
                        public void actionFinish(boolean success, final DriverProfileBean data,
                                HttpResponse response) {
                            if (success) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        driverProfile = data;
                                        updateUi();

                                    }
                                });
                            }
                        }
                    });

        }
    }

    /**
     * Sets every profile view from user, driverProfile and shouldShowChat, so it can be rerun
     * whenever one of them changes; it does nothing until user is set. The chat button is only
     * ever hidden, never shown again, and shouldShowChat stays fixed after onCreate.
     */
    private void updateUi() {
        if (user != null) {
            // Chat对话按钮
            Button chat_button = (Button) findViewById(R.id.chat_button);
            if ( !shouldShowChat) {
                chat_button.setVisibility(View.GONE);
            }

            TextView nameView = (TextView) findViewById(R.id.user_name);
            nameView.setText(user.getNickName());

            TextView driverPrifileDescTextView = (TextView) findViewById(R.id.driverPrifileDesc);
            StringBuilder driverDesc = new StringBuilder();
            // Only a positive age and positive driving years are shown, joined by a full-width
            // comma: age 30 with 5 years gives "30岁，5年驾龄", age 0 with 5 years gives "5年驾龄", and
            // neither gives "--".
            if (driverProfile != null) {
                if (driverProfile.getAge() > 0) {
                    driverDesc.append(driverProfile.getAge() + "岁");
                }
                if (driverProfile.getDrivingYears() > 0) {
                    if (driverDesc.length() > 0) driverDesc.append("，");
                    driverDesc.append(driverProfile.getDrivingYears() + "年驾龄");
                }

            }
            if (driverDesc.length() == 0) {
                driverDesc.append("--");
            }
            driverPrifileDescTextView.setText(driverDesc);

            // 拼车次数
            TextView carpoolTimesTextView = (TextView) findViewById(R.id.carpoolTimes);
            // Non-positive totals show the "--" placeholder, as do distance, CO2 and comment
            // counts below.
            carpoolTimesTextView.setText(user != null && user.getTotalCarpoolTimes() > 0 ? user
                    .getTotalCarpoolTimes() + "次" : "--次");

            ImageView view = (ImageView) findViewById(R.id.user_type);
            // 显示拼车等级
            TextView levelDescView = (TextView) findViewById(R.id.level_desc);
            View levelDescArrow = findViewById(R.id.level_desc_arrow);
            levelDescView.setText("拼友等级");
            levelDescArrow.setVisibility(View.GONE);

            // 图标
            LazyLoadingImageView iconView = (LazyLoadingImageView) findViewById(R.id.user_icon);
            ViewUtil.prepareUserIcon(iconView, user);

            ImageView sexView = (ImageView) findViewById(R.id.user_sex);
            // Sex value 2 picks the female icon; every other value, including 0, shows the male
            // icon.
            sexView.setImageResource(user.getSex() == 2 ? R.drawable.profile_sex_icon_female
                    : R.drawable.profile_sex_icon_male);

            int carpoolLevel = user.getCarpoolLevel();
            ViewGroup levelView = (ViewGroup) findViewById(R.id.user_level);
            // Levels of 0 or below are shown as 1. With level 3 and five child views, children 0–2
            // become visible and 3–4 gone; a level above the child count shows all of them.
            carpoolLevel = carpoolLevel > 0 ? carpoolLevel : 1;
            for (int i = 0; i < carpoolLevel && i < levelView.getChildCount(); i++) {
                View child = levelView.getChildAt(i);
                child.setVisibility(View.VISIBLE);
            }
            for (int i = carpoolLevel; i < levelView.getChildCount(); i++) {
                View child = levelView.getChildAt(i);
                child.setVisibility(View.GONE);
            }

            ImageView userVerifyView = (ImageView) findViewById(R.id.user_verify);
            ViewUtil.prepareUserVerifiedImageView(userVerifyView, user);

            // 所在的小区。
            TextView zoneNameView = (TextView) findViewById(R.id.user_zone);
            zoneNameView.setText(user.getZoneName());

            // 拼车总里程
            int distance = user.getTotalCarpoolDistance();
            String distanceText;
            if (distance > 0) {
                distanceText = distance + "公里";
            } else {
                distanceText = "--公里";
            }
            TextView distanceView = (TextView) findViewById(R.id.user_distance);
            distanceView.setText(distanceText);

            // 减碳量
            double count = user.getReduceCO2Amount();
            String co2Text;
            if (count > 0) {
                // The pattern keeps at most two decimals and drops trailing zeros: 1.237 shows as
                // "1.24", 3.5 as "3.5" and 2.0 as "2".
                DecimalFormat df = new DecimalFormat("#.##");
                co2Text = df.format(count) + "千克";
            } else {
                co2Text = "--千克";
            }
            TextView co2View = (TextView) findViewById(R.id.user_co2);
            co2View.setText(co2Text);

            // 评论数
            String commentText;
            int commentCount = user.getTotalCarpoolComments();
            if (commentCount > 0) {
                commentText = commentCount + "条";

                // The comment indicator is visible only when there is at least one comment.
                View availableView = findViewById(R.id.user_comment_indicator);
                availableView.setVisibility(View.VISIBLE);
            } else {
                commentText = "--条";
                View availableView = findViewById(R.id.user_comment_indicator);
                availableView.setVisibility(View.GONE);
            }
            TextView commentView = (TextView) findViewById(R.id.user_comment);
            commentView.setText(commentText);

            // 绿侠相关信息
            View greenAmbassadorsView = findViewById(R.id.green_ambassadors_container);
            // The green ambassador block is visible only for type GREEN_HONEY, but its intro and
            // description texts are set either way.
            greenAmbassadorsView.setVisibility("GREEN_HONEY".equals(
                    user.getType()) ? View.VISIBLE : View.GONE);
            TextView introView = (TextView) greenAmbassadorsView
                    .findViewById(R.id.green_ambassadors_intro);
            introView.setText(user.getIntro());
            TextView descView = (TextView) greenAmbassadorsView
                    .findViewById(R.id.green_ambassadors_desc);
            descView.setText(user.getDesc());
        }
    }

    // 在小区中
    public void onZoneClicked(View view) {
        // Does nothing before a profile is loaded or when it has no zone id; a null view skips
        // only the event logging.
        if (user != null) {
            if (view != null) {
                Logger.logEvent("WZ_E20_PROFILE_ZONE_CLICKED", getActivity());
            }

            String zoneId = user.getZoneId();
            if (zoneId != null) FlowUtil.startZoneUsers(this, zoneId, user.getZoneName());
        }
    }

    // 拼友评价
    public void onCommentClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_PROFILE_COMMENT_CLICKED", getActivity());
        }

        // Uses userId from the intent rather than the profile, so it works before the profile
        // loads.
        FlowUtil.startCarpoolUserEvaluateList(this, userId);
    }

    public void onChatClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_PROFILE_CHAT", getActivity());
        }

        // Like the other handlers, a null view skips the analytics event but still opens the
        // screen.
        FlowUtil.startChat1v1(this, userId);
    }

    public void onRouteCountClicked(View view) {
    }

    /** 点击拼车等级 **/
    public void onLevelClicked(View view) {

    }

    /** 点击用户头像 **/
    public void onAvatarClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_PROFILE_AVATAR_CLICKED", getActivity());
        }

        // Opens the gallery at index 0 with the single photo, and only when the profile has a
        // non-empty photo string.
        if (user != null && user.getPhoto() != null && user.getPhoto().length() > 0) {
            FlowUtil.startImageGallery(getActivity(), 0, Arrays.asList(new String[] {user
                    .getPhoto()}), 0, true);
        }
    }
}
