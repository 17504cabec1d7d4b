/*
 * Runs the main screen: a left DrawerLayout menu whose click handlers swap cached fragments into
 * R.id.content, and showTabAtIndex calls the same handlers with a null view to switch tabs from
 * code. onCreate checks login, shows the carpool tab, registers for user-change and badge
 * notifications (removed in onDestroy) and wires drawer listeners that keep title, home indicator
 * and badge in step with the shown fragment. Back presses follow a fixed order ending in a
 * two-press exit on the carpool tab. Invite choices fetch a CarpoolInvitationBean once, cache it,
 * and build share objects from it with fallback texts.
 */
package com.zenvetix.tonglou.module.home;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SlidingDrawer;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.CarpoolInvitationBean;
import com.zenvetix.tonglou.bean.GreenChinaMemberGroupsList;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.GreenAmbassaborsManger;
import com.zenvetix.tonglou.business.InvitationManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.PushManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.account.AccountHomeFragment;
import com.zenvetix.tonglou.module.carpool.CarpoolDriverEntryFragment;
import com.zenvetix.tonglou.module.carpool.CarpoolEntryFragment;
import com.zenvetix.tonglou.module.carpool.CarpoolPassengerEntryFragment;
import com.zenvetix.tonglou.module.chat.list.ChatListFragment;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.setting.SettingMainFragment;
import com.zenvetix.tonglou.module.share.ShareManager;
import com.zenvetix.tonglou.module.share.ShareObject;
import com.zenvetix.tonglou.module.user.list.UserListFragment;
import com.zenvetix.tonglou.module.webview.WebViewFragment;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 主界面
 */
public class HomeActivity extends CommonActivity implements Observer {
    /**
     * Intent extra holding the tab index for showTabAtIndex; changeTabAccordingIntent treats -1 or
     * a missing extra as no request and writes -1 back after use.
     */
    public static final  String KEY_I_SHOW_TAB_AT_INDEX   = "KEY_SHOW_TAB_AT_INDEX";
    /**
     * Tab fragments are created on first use and kept in these fields, so each later visit to a
     * tab puts the same instance back into the content container instead of a new one.
     */
    private              WebViewFragment      helpFragment;
    private              WebViewFragment      greenFragment;
    /**
     * Holds either the driver or the passenger entry fragment; onCarpoolClicked replaces it when
     * the current character no longer matches its type, and onBackPressed compares against it by
     * reference to decide whether to exit.
     */
    private              CarpoolEntryFragment carpoolEntryFragment;
    private              ChatListFragment     chatListFragment;
    private              SettingMainFragment  settingMainFragment;
    private              AccountHomeFragment  accountHomeFragment;
    private              UserListFragment     userListFragment;
    /**
     * Invitation texts and links from the first invite choice that needs them; once set, every
     * later choice reuses it for the life of this activity and skips the network query.
     */
    private              CarpoolInvitationBean carpoolInvitation;

    /**
     * True only when the preference flag hasShownCrowdFunding is still false (its default) and the
     * user's VIP driver channel equals ZHONG_CHOU ignoring case; equalsIgnoreCase on the literal
     * yields false for a null channel.
     */
    private boolean shouldShowCrowdFunding() {
        UserInfoBean userInfo = ContextManager.getInstance().getCurrentUser();
        return !SharePreferenceUtil.getBoolean(this.getActivity(), "hasShownCrowdFunding", false) &&
                "ZHONG_CHOU".equalsIgnoreCase(userInfo.getVipDriverChannel());
    }

    private void showCrowdFunding() {
        String driverStatus = ContextManager.getInstance().getCurrentUser().getDriverStatus();
        // The flag is written before any flow starts, so this screen launches a crowd-funding flow
        // at most once while that preference is kept.
        SharePreferenceUtil.putBoolean(this.getActivity(), "hasShownCrowdFunding", true);
        // Picks the flow from the driver status: PENDING, UNFINISHED and any unlisted value go to
        // certification, WAIT_VERIFY and IN_VERIFY to the in-audit screen, VERIFIED to the
        // club-member screen.
        switch (driverStatus) {
            case "PENDING":
            case "UNFINISHED":
                FlowUtil.startCrowdFundingCert(this.getActivity());
                break;
            case "WAIT_VERIFY":
            case "IN_VERIFY":
                FlowUtil.startCrowdFundingInAudit(this.getActivity());
                break;
            case "VERIFIED":
                FlowUtil.startCrowdFundingClubMember(this.getActivity());
                break;
            default:
                FlowUtil.startCrowdFundingCert(this.getActivity());
                break;
        }
    }

    /**
     * Time of the back press that showed the exit toast; null means none yet, and resetting it to
     * 0 makes the next exitConfirm see a gap far over 5000 ms, so it toasts again rather than
     * exiting.
     */
    protected Long exitConfirmTimestamp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        //登录检查
        LoginManager.getInstance().checkin(this);
        // Always starts on the carpool tab (index 1); the tab extra is read only in onNewIntent,
        // not here.
        showTabAtIndex(1);
        // Both registrations deliver to update; onDestroy removes this observer, so notifications
        // stop once the activity is gone.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CURRENT_USER_CHANGED");
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_BADGE_CHANGED");
        PushManager.getInstance().handleWakeUpMessage(this);

        // set sliding pane
        final DrawerLayout slidingPane = this.getSlidingPane();
        // A back key while the menu is open and not animating switches to the carpool tab, whose
        // handler closes the menu, and clears the exit timestamp; returning true consumes the key,
        // while every other case returns false and lets it pass.
        slidingPane.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    DrawerLayout sliding = HomeActivity.this.getSlidingPane();
                    if (sliding.isDrawerOpen(Gravity.LEFT)) {
                        Animation anim = sliding.getAnimation();
                        if (anim == null) {
                            HomeActivity.this.showTabAtIndex(1);
                            HomeActivity.this.exitConfirmTimestamp = 0L;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Keeps the action bar home indicator, title and badge in line with the drawer: sliding
        // moves the indicator and sets the green menu icon, while opening and closing refresh the
        // badge for the class of the fragment in R.id.content.
        slidingPane.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View contentView = HomeActivity.this.findViewById(android.R.id.content);
                ViewUtil.setCustomActionBarHomeAsUpIndicatorOffset(contentView, slideOffset);
                ViewUtil.setCustomActionBarHomeAsUpIndicatorResource(contentView, R.drawable.home_as_up_indicator_slide_menu_green);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ViewUtil.updateHomeBadge(HomeActivity.this.getActivity(), HomeActivity.this.getFragmentManager().findFragmentById(R.id.content).getClass());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The title is read from the fragment shown now, since a menu click may have
                // replaced it while the menu was open.
                HomeActivity.this.updateTitle();
                // The settings tab gets a white indicator, overriding the green one set during the
                // slide; every other tab keeps green.
                if (HomeActivity.this.getFragmentManager().findFragmentById(R.id.content) == HomeActivity.this.settingMainFragment) {
                    ViewUtil.setCustomActionBarHomeAsUpIndicatorResource(HomeActivity.this.findViewById(android.R.id.content), R.drawable.home_as_up_indicator_slide_menu_white);
                }
                ViewUtil.updateHomeBadge(HomeActivity.this.getActivity(), HomeActivity.this.getFragmentManager().findFragmentById(R.id.content).getClass());
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Scrim alpha 153 of 255 gives a 60 percent black overlay over the content while the menu
        // is open.
        slidingPane.setScrimColor(Color.argb(153, 0, 0, 0));

        if (shouldShowCrowdFunding()) {
            showCrowdFunding();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own; menu creation is left entirely to CommonActivity.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start the badge is refreshed for the class of the fragment in the content
        // container, then the avatar and club views are redrawn from the current user.
        ViewUtil.updateHomeBadge(HomeActivity.this, HomeActivity.this.getFragmentManager().findFragmentById(R.id.content).getClass());
        this.updateUserProfileUi();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the title from whichever fragment occupies the content container at this point;
        // only AbstractSlidingPaneContentFragment subclasses supply one.
        this.updateTitle();
    }

    @Override
    protected void onDestroy() {
        // Observer removal comes before super.onDestroy and covers both registrations made in
        // onCreate.
        NotificationCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order: an open SlidingDrawer closes first; otherwise an open menu returns to carpool, a
        // closed menu on another tab opens the menu, and on the carpool tab exitConfirm decides.
        // Example: on chat, back opens the menu, back shows carpool, back toasts, a fourth press
        // within 5 s exits.
        SlidingDrawer drawer = (SlidingDrawer) HomeActivity.this.findViewById(R.id.sliding_drawer);
        if (drawer != null && drawer.isOpened()) {
            drawer.animateClose();
        } else {
            DrawerLayout slidingPane = this.getSlidingPane();
            Animation anim = slidingPane.getAnimation();
            // While the drawer layout has a view animation set, the press is ignored entirely.
            if (anim == null) {
                if (slidingPane.isDrawerOpen(Gravity.LEFT)) {
                    this.showTabAtIndex(1);
                    this.exitConfirmTimestamp = 0L;
                } else {
                    Fragment current = this.getFragmentManager().findFragmentById(R.id.content);
                    // Reference check against the cached carpool fragment; any other tab, settings
                    // included, opens the menu instead of counting toward exit.
                    if (current != this.carpoolEntryFragment) {
                        // 如果没有打开，则打开一个
                        slidingPane.openDrawer(Gravity.LEFT);
                        // Clears any pending exit window, so leaving and returning to the carpool
                        // tab needs two fresh presses.
                        this.exitConfirmTimestamp = 0L;
                    } else {
                        this.exitConfirm();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Toggles the menu from the action bar home button and consumes only that item; every
        // other item returns false.
        if (item.getItemId() == android.R.id.home) {
            DrawerLayout slidingPane = this.getSlidingPane();
            if (slidingPane.isDrawerOpen(Gravity.LEFT)) {
                // 如果打开，则关闭
                slidingPane.closeDrawer(Gravity.LEFT);
            } else {
                // 如果没有打开，则打开一个
                slidingPane.openDrawer(Gravity.LEFT);
            }
            result = true;
        }
        return result;
    }

    /**
     * Looks the drawer layout up on each call rather than keeping a reference.
     */
    private DrawerLayout getSlidingPane() {
        return (DrawerLayout) this.findViewById(R.id.slide_pane);
    }

    private void updateUserProfileUi() {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so both
        // onStart and update can call this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfoBean userInfo = ContextManager.getInstance().getCurrentUser();
                LazyLoadingImageView avartImageView = (LazyLoadingImageView) HomeActivity.this.findViewById(R.id.avatar);
                ViewUtil.prepareUserIcon(avartImageView, userInfo);
                // The club views are only made visible here, for a ZHONG_CHOU channel; for other
                // channels this method leaves them as they are.
                if (userInfo.getVipDriverChannel() != null &&
                        "ZHONG_CHOU".equalsIgnoreCase(userInfo.getVipDriverChannel())) {
                    HomeActivity.this.findViewById(R.id.club_member).setVisibility(View.VISIBLE);
                    HomeActivity.this.findViewById(R.id.club_logo).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void closeSlidePane() {
        getSlidingPane().closeDrawer(Gravity.LEFT);
    }

    /**
     * Two presses within 5000 ms exit: the first stores its time and shows a toast; a second 3000
     * ms later gives 3000 < 5000 and calls startExit, while one 6000 ms later restarts the window
     * with another toast.
     */
    protected void exitConfirm() {
        long currentTime = System.currentTimeMillis();
        if (this.exitConfirmTimestamp != null && currentTime - this.exitConfirmTimestamp < 5000) {
            FlowUtil.startExit(this, false);
        } else {
            this.exitConfirmTimestamp = currentTime;
            ViewUtil.showToastMessage(this, R.string.exit_app_confirm);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.changeTabAccordingIntent(intent);
    }

    /**
     * Reads the requested tab, -1 when the extra is absent; after switching, it writes -1 into the
     * same Intent so a later read of that intent does not switch again.
     */
    private void changeTabAccordingIntent(Intent data) {
        int index = data.getIntExtra(KEY_I_SHOW_TAB_AT_INDEX, -1);
        if (index != -1) {
            showTabAtIndex(index);
            data.putExtra(KEY_I_SHOW_TAB_AT_INDEX, -1);
        }
    }

    /**
     * @param index
     *            0 - 设置，1 - 通勤，2 - 聊天，3 - 用户
     */
    private void showTabAtIndex(int index) {
        // Out-of-range values fall back to 0, the settings tab; 4 passes this check and reaches
        // the default case, showing the user list as 3 does.
        if (index < 0 || index > 4) {
            index = 0;
        }
        // Selection is set by position in getSlidingPaneMenus before the handler runs; the
        // handlers receive a null view, so they neither log an event nor change the selection
        // themselves.
        this.setSlideMenuSelectIndex(index);
        switch (index) {
            case 0:
                this.onSettingClicked(null);
                break;
            case 1:
                this.onCarpoolClicked(null);
                break;
            case 2:
                this.onChatClicked(null);
                break;
            case 3:
                this.onUserClicked(null);
                break;
            default:
                this.onUserClicked(null);
                break;
        }
    }

    /**
     * Selects only the menu at position index in getSlidingPaneMenus and clears the rest; an index
     * at or past the list size clears all six.
     */
    protected void setSlideMenuSelectIndex(int index) {
        List<View> menus = this.getSlidingPaneMenus();
        for (int i = 0; i < menus.size(); i++) {
            View item = menus.get(i);
            item.setSelected(i == index);
        }
    }

    /**
     * Matches by reference against the six menu views; a view outside that list leaves every item
     * unselected.
     */
    protected void setSlideMenuSelectView(View view) {
        List<View> menus = this.getSlidingPaneMenus();
        for (int i = 0; i < menus.size(); i++) {
            View item = menus.get(i);
            item.setSelected(item == view);
        }
    }

    /**
     * The order here is what setSlideMenuSelectIndex relies on: profile 0, carpool 1, chat 2,
     * account 3, users 4, green 5, all looked up inside R.id.slide_menus.
     */
    private List<View> getSlidingPaneMenus() {
        View menus = this.findViewById(R.id.slide_menus);
        List<View> result = new ArrayList<>();
        result.add(menus.findViewById(R.id.profile));
        result.add(menus.findViewById(R.id.carpool));
        result.add(menus.findViewById(R.id.chat));
        result.add(menus.findViewById(R.id.account));
        result.add(menus.findViewById(R.id.users));
        result.add(menus.findViewById(R.id.green));
        return result;
    }

    /**
     * Only a real click (non-null view) is logged; the tab opens only after CertManager grants
     * permission 19, and on refusal the menu closes and a dialog shows the error code and message.
     */
    public void onAccountClicked(final View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_MENU_ACCOUNT", this);
        }
        CertManager.requestPermission(19, new CertManager.IPermissionListener() {
            @Override
            public void onResult(boolean result, int errorCode, String errorMessage) {
                if (result) {
                    if (view != null) {
                        HomeActivity.this.setSlideMenuSelectView(view);
                    }
                    // Created on the first granted visit and reused afterwards.
                    if (HomeActivity.this.accountHomeFragment == null) {
                        HomeActivity.this.accountHomeFragment = new AccountHomeFragment();
                    }
                    HomeActivity.this.getFragmentManager().beginTransaction().replace(R.id.content, HomeActivity.this.accountHomeFragment).commit();
                    HomeActivity.this.closeSlidePane();
                } else {
                    HomeActivity.this.closeSlidePane();
                    ViewUtil.showPermissionErrorDialog(HomeActivity.this.getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    /**
     * Same permission flow as onAccountClicked, with permission 8 guarding the user list; the
     * selection changes only after the grant, so a refused click leaves the previous item
     * selected.
     */
    public void onUserClicked(final View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_MENU_USERS", this);
        }
        CertManager.requestPermission(8, new CertManager.IPermissionListener() {
            @Override
            public void onResult(boolean result, int errorCode, String errorMessage) {
                if (result) {
                    if (view != null) {
                        HomeActivity.this.setSlideMenuSelectView(view);
                    }
                    if (HomeActivity.this.userListFragment == null) {
                        HomeActivity.this.userListFragment = new UserListFragment();
                    }
                    HomeActivity.this.getFragmentManager().beginTransaction().replace(R.id.content, HomeActivity.this.userListFragment).commit();
                    HomeActivity.this.closeSlidePane();
                } else {
                    HomeActivity.this.closeSlidePane();
                    ViewUtil.showPermissionErrorDialog(HomeActivity.this.getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    /**
     * No permission check here: the chat list is shown directly and the menu closed.
     */
    public void onChatClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_MENU_CHAT", this);
        }
        if (view != null) {
            this.setSlideMenuSelectView(view);
        }
        if (this.chatListFragment == null) {
            this.chatListFragment = new ChatListFragment();
        }
        this.getFragmentManager().beginTransaction().replace(R.id.content, this.chatListFragment).commit();
        this.closeSlidePane();
    }

    /**
     * Opens a web view on the help URL from the system config properties; it changes neither the
     * selected menu item nor the content fragment.
     */
    public void onClubMemberClicked(View view) {
        String url = SystemConfigManager.getInstance().getSystemConfig().getProperties().getVipDriverZhongChouHelp();
        FlowUtil.startWebView(this.getActivity(), url, null);
    }

    /**
     * Settings tab; its fragment is the one onDrawerClosed checks to switch the home indicator to
     * white.
     */
    public void onSettingClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_MENU_MY", this);
        }
        if (view != null) {
            this.setSlideMenuSelectView(view);
        }
        if (this.settingMainFragment == null) {
            this.settingMainFragment = new SettingMainFragment();
        }
        this.getFragmentManager().beginTransaction().replace(R.id.content, this.settingMainFragment).commit();
        this.closeSlidePane();
    }

    public void onCarpoolClicked(View view) {
        if (view != null) {
            Logger.logEvent("WZ_E20_MENU_CARPOOL", this);
        }
        if (view != null) {
            this.setSlideMenuSelectView(view);
        }
        // True unless the cached fragment already matches the current character. Example: a driver
        // with a cached passenger fragment gets a new driver fragment; with a null field,
        // instanceof is false for both types, so the first visit always creates one.
        boolean changedForDriverOrPassenger = true;
        // Any character other than DRIVER, ignoring case and including null, is treated as
        // passenger.
        boolean isDriver = "DRIVER".equalsIgnoreCase(ContextManager.getInstance().getUserCharater());
        if(isDriver) {
            if (this.carpoolEntryFragment instanceof CarpoolDriverEntryFragment) {
                changedForDriverOrPassenger = false;
            }
        }else {
            if (this.carpoolEntryFragment instanceof CarpoolPassengerEntryFragment) {
                changedForDriverOrPassenger = false;
            }
        }
        if (changedForDriverOrPassenger) {
            if(isDriver) {
                this.carpoolEntryFragment = new CarpoolDriverEntryFragment();
            }else{
                this.carpoolEntryFragment = new CarpoolPassengerEntryFragment();
            }
        }
        this.getFragmentManager().beginTransaction().replace(R.id.content, this.carpoolEntryFragment).commit();
        this.closeSlidePane();
    }

    public void onGreenClicked(final View view) {
        // The loading indicator stays up until the vote check returns; each callback calls
        // hideLoading first.
        this.showLoading();
        GreenAmbassaborsManger.getInstance().requestCheckCurrentUserHasVote(this, new AbstractManager
                .INetworkDataListener<Boolean>() {
            @Override
            public void actionFinish(boolean httpSuccess, Boolean data, HttpResponse httpResponse) {
                HomeActivity.this.hideLoading();
                // Three outcomes: a failed request shows a network error with retry; a found vote
                // shows the green web view tab; no vote fetches the ambassador groups and starts
                // that flow instead, leaving the content fragment unchanged.
                if (httpSuccess) {
                    if (data) {
                        // Fragment work is wrapped in runOnUiThread, which runs at once on the
                        // main thread and posts otherwise.
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    HomeActivity.this.setSlideMenuSelectView(view);
                                }
                                if (HomeActivity.this.greenFragment == null) {
                                    // The current user id is read into the query string when this
                                    // fragment is first built; later visits reuse that instance.
                                    HomeActivity.this.greenFragment = WebViewFragment.newInstance(HomeActivity.this.getActivity(), "/client/reduce_co2" +
                                                    ".html?userId=" + ContextManager.getInstance().getCurrentUserId() + "&ssoToken=",
                                            HomeActivity.this.getString(R.string.green_city));
                                }
                                HomeActivity.this.getFragmentManager().beginTransaction().replace(R.id.content, HomeActivity.this.greenFragment)
                                        .commit();
                                HomeActivity.this.closeSlidePane();
                            }
                        });
                    } else {
                        HomeActivity.this.showLoading();
                        GreenAmbassaborsManger.getInstance().fetchGreenAmbassadors(HomeActivity.this.getActivity(), new AbstractManager
                                .INetworkDataListener<GreenChinaMemberGroupsList>() {
                            @Override
                            public void actionFinish(boolean success, GreenChinaMemberGroupsList data, HttpResponse httpResponse) {
                                HomeActivity.this.hideLoading();
                                if (success) {
                                    // Success starts the ambassador flow with argument 0; failure
                                    // offers a retry that reruns onGreenClicked from the start,
                                    // vote check included.
                                    FlowUtil.startGreenAmbassadors(HomeActivity.this.getActivity(), 0);
                                } else {
                                    ViewUtil.showNetworkError(HomeActivity.this.getActivity(), httpResponse, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            HomeActivity.this.onGreenClicked(view);
                                        }
                                    }, null);
                                }
                            }
                        });
                    }
                } else {
                    // The retry passes the same view, so a retried menu click still selects that
                    // item when it succeeds.
                    ViewUtil.showNetworkError(HomeActivity.this.getActivity(), httpResponse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HomeActivity.this.onGreenClicked(view);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Selection follows a real click, the help page fragment is built once from its relative path
     * and title, then shown and the menu closed; unlike the other tabs, no event is logged.
     */
    public void onHelpClicked(View view) {
        if (view != null) {
            this.setSlideMenuSelectView(view);
        }
        if (this.helpFragment == null) {
            this.helpFragment = WebViewFragment.newInstance(this, "/client/help.html", this.getString(R.string.help));
        }
        this.getFragmentManager().beginTransaction().replace(R.id.content, this.helpFragment).commit();
        this.closeSlidePane();
    }

    public void onBackgroundClicked(View view) {
        // do nothing
    }

    public void onChangeUserCharacterClicked(View view) {
        FlowUtil.startUserCharacterSelect(this);
    }

    /**
     * Same toggle as the home item in onOptionsItemSelected, reached through the custom action
     * bar's home view.
     */
    @Override
    public void onActionBarHomeMenuClicked(View view) {
        DrawerLayout pane = this.getSlidingPane();
        if (pane.isDrawerOpen(Gravity.LEFT)) {
            // 如果打开，则关闭
            pane.closeDrawer(Gravity.LEFT);
        } else {
            // 如果没有打开，则打开一个
            pane.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Leaves the current title unchanged when the content fragment is missing or not an
     * AbstractSlidingPaneContentFragment, since instanceof is false for null.
     */
    private void updateTitle() {
        Fragment fragment = HomeActivity.this.getFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof AbstractSlidingPaneContentFragment) {
            this.setTitle(((AbstractSlidingPaneContentFragment) fragment).getTitle());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationCenter.INotification) {
            if ("NOTIFICATION_CURRENT_USER_CHANGED".equals(((NotificationCenter.INotification) data).getName())) {
                this.updateUserProfileUi();
            } else if ("NOTIFICATION_BADGE_CHANGED".equals(((NotificationCenter.INotification) data).getName())) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = HomeActivity.this.getFragmentManager().findFragmentById(R.id.content);
                        // The content container may be empty, so the badge is refreshed only when
                        // a fragment is present.
                        if (fragment != null) {
                            ViewUtil.updateHomeBadge(HomeActivity.this.getActivity(), fragment.getClass());
                        }
                    }
                };
                this.runOnUiThread(run);
            }
        }
    }

    /**
     * Popup indexes follow the order the items are added: 0 contacts, 1 and 2 the two WeChat
     * targets, 3 Weibo.
     */
    public void onInviteClicked(View view) {
        Logger.logEvent("WZ_E20_USER_ADD_FRIEND_CLICKED", this.getActivity());
        ArrayList<String> items = new ArrayList<>();
        items.add("通讯录好友");
        items.add("微信好友");
        items.add("微信朋友圈");
        items.add("新浪微博");

        ViewUtil.showPopupMenu(this.getActivity(), "邀请好友", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0:
                        Logger.logEvent("WZ_E20_INVITE_SMS", HomeActivity.this.getActivity());
                        // The contacts choice needs no invitation data and starts directly.
                        FlowUtil.startContacts(HomeActivity.this.getActivity(), "");
                        break;
                    case 1:
                        // Choices 1 to 3 share one pattern: use the cached invitation, or else
                        // query it behind a loading indicator and cache the result; the callback
                        // tests data rather than the success flag, so any non-null result is used
                        // and a null one shows a network error message.
                        if(carpoolInvitation != null){
                            inviteByWeChat();
                        }else {
                            HomeActivity.this.showLoading();
                            InvitationManager.getInstance().queryCarpoolInvitation(HomeActivity.this.getActivity(), false, new AbstractManager
                                    .INetworkDataListener<CarpoolInvitationBean>() {

                                @Override
                                public void actionFinish(boolean success, CarpoolInvitationBean data, HttpResponse response) {
                                    HomeActivity.this.hideLoading();
                                    if (data != null) {
                                        carpoolInvitation = data;
                                        HomeActivity.this.inviteByWeChat();
                                    } else {
                                        ViewUtil.showNetworkErrorMessage(HomeActivity.this.getActivity());
                                    }
                                }
                            });
                        }
                        break;
                    case 2:
                        if(carpoolInvitation != null){
                            inviteByWeChatFeed();
                        }else {
                            HomeActivity.this.showLoading();
                            InvitationManager.getInstance().queryCarpoolInvitation(HomeActivity.this.getActivity(), false, new AbstractManager
                                    .INetworkDataListener<CarpoolInvitationBean>() {

                                @Override
                                public void actionFinish(boolean success, CarpoolInvitationBean data, HttpResponse response) {
                                    HomeActivity.this.hideLoading();
                                    if (data != null) {
                                        carpoolInvitation = data;
                                        HomeActivity.this.inviteByWeChatFeed();
                                    } else {
                                        ViewUtil.showNetworkErrorMessage(HomeActivity.this.getActivity());
                                    }
                                }
                            });
                        }
                        break;
                    case 3:
                        if(carpoolInvitation != null){
                            inviteByWeiBo();
                        }else {
                            HomeActivity.this.showLoading();
                            InvitationManager.getInstance().queryCarpoolInvitation(HomeActivity.this.getActivity(), false, new AbstractManager
                                    .INetworkDataListener<CarpoolInvitationBean>() {

                                @Override
                                public void actionFinish(boolean success, CarpoolInvitationBean data, HttpResponse response) {
                                    HomeActivity.this.hideLoading();
                                    if (data != null) {
                                        carpoolInvitation = data;
                                        HomeActivity.this.inviteByWeiBo();
                                    } else {
                                        ViewUtil.showNetworkErrorMessage(HomeActivity.this.getActivity());
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Title, description and URL each fall back to a fixed default when the invitation leaves them
     * null; the event is logged and the share is sent with argument 1.
     */
    private void inviteByWeChat() {
        String title = carpoolInvitation.getWeixinTitle();
        String description = carpoolInvitation.getWeixinContent();
        String shareUrl = carpoolInvitation.getShareUrl();
        if (title == null) {
            title = "邀请您体验同楼拼车";
        }

        if (description == null) {
            description = "最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
        }

        if (shareUrl == null) {
            shareUrl = "http://www.carpool-app.example/download.html";
        }

        ShareObject shareObject = new ShareObject();
        shareObject.setContent(description);
        shareObject.setTitle(title);
        shareObject.setUrl(shareUrl);
        Logger.logEvent("WZ_E20_INVITE_WECHAT", this.getActivity());
        ShareManager.getInstance().share(this.getActivity(), shareObject, 1, null);
    }

    private void inviteByWeChatFeed() {
        // The URL falls back in order: feed share URL, then general share URL, then the fixed
        // download address.
        String shareUrl = carpoolInvitation.getWeixinFeedShareUrl();

        if (shareUrl == null) {
            shareUrl = carpoolInvitation.getShareUrl();
        }
        if (shareUrl == null) {
            shareUrl = "http://www.carpool-app.example/download.html";
        }

        String content = carpoolInvitation.getWeixinFeedContent();
        if (content == null) {
            content = "邀请您体验同楼拼车，最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
        }

        ShareObject shareObject = new ShareObject();
        // The feed content goes into the title field, and no separate content is set; this share
        // uses argument 2.
        shareObject.setTitle(content);
        shareObject.setUrl(shareUrl);
        Logger.logEvent("WZ_E20_INVITE_WECHAT_FEED", this.getActivity());
        ShareManager.getInstance().share(this.getActivity(), shareObject, 2, null);
    }

    private void inviteByWeiBo() {
        String description = carpoolInvitation.getWeiboContent();
        if (description == null) {
            description = "邀请您体验同楼拼车，最具信任感的上班族手机拼车软件。低碳环保，绿色出行，人人有责。";
        }
        ShareObject shareObject = new ShareObject();
        // Only the Sina description is set, from the Weibo content or its default; no title or URL
        // is added, and the share uses argument 16.
        shareObject.setSinaDesc(description);
        Logger.logEvent("WZ_E20_INVITE_WEIBO", this.getActivity());
        ShareManager.getInstance().share(this.getActivity(), shareObject, 16, null);
    }
}
