/*
 * Shows one carpool order on a map screen and adapts every panel to whether the current user is
 * the passenger or the driver in it. The order arrives as JSON in the launching intent, then is
 * re-fetched on every start and whenever an order-update notification arrives. Each successful
 * fetch or action replaces the shared order field and calls reloadUi, which rebuilds the action
 * bar, profile area, passenger step strip and bottom buttons from that single object. Passenger
 * actions (pay, get on, get off, rate, cancel) and driver actions (accept, refuse, rate) go
 * through a permission check, then a CarpoolManager call, then a UI refresh or a retry dialog. For
 * an unpaid order seen by the driver, a timer ticks a payment countdown from a server-supplied
 * remaining time.
 */
package com.zenvetix.tonglou.module.carpool.order.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.app.NotificationCenter.INotification;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager.ICommonCallback2;
import com.zenvetix.tonglou.business.AbstractManager.INetworkDataListener;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.CertManager.IPermissionListener;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.business.message.ChatManager.IChatMessageActionResult;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.carpool.order.detail.PassengerStepController.Step;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.map.AbstractMapActivity;
import com.zenvetix.tonglou.ui.map.IMapView;
import com.zenvetix.tonglou.ui.map.Marker;
import com.zenvetix.tonglou.ui.map.Region;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.TimerUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

public class OrderDetailActivity extends AbstractMapActivity implements Observer {

    /**
     * Intent extra key whose value is the order serialized as a JSON string; onCreateDelegate
     * parses it back into a CarpoolOrderBean.
     */
    public static final String KEY_O_ORDER = "KEY_O_ORDER";

    /**
     * Distinct request codes let onActivityResult tell the Alipay signing screen apart from the
     * pay preview screen.
     */
    private static final int REQUEST_CODE_ALIPAY_CHECK_IN = 1001;// 跳转到支付宝签约接口
    private static final int REQUEST_CODE_PAY = 1002;

    /**
     * The single source of truth for every panel; replaced wholesale by refreshOrder, by the pay
     * result, and read by all update methods, which assume it is non-null.
     */
    private CarpoolOrderBean order;
    /**
     * Profile of the user id from CarpoolManager.getOrderUid; taken from the cache first and
     * fetched over the network only on a cache miss, so it may be null until that fetch succeeds.
     */
    private UserInfoBean user;

    /**
     * Filled only for a passenger by refreshOrder; null means the driver description is hidden.
     */
    private DriverProfileBean driverProfile;

    private PassengerStepController passengerStepController;

    /**
     * The currently scheduled countdown task, kept so a new one can cancel the previous one and
     * onDestroy can stop it.
     */
    private TimerTask updatePayCountDownTimeTask;

    @Override
    protected void onCreateDelegate(Bundle savedInstanceState) {
        // A missing or unparseable extra yields a null order, and an order without an id cannot be
        // re-queried, so both cases close the screen before any view or listener is set up.
        String orderString = getIntent().getStringExtra(KEY_O_ORDER);
        this.order = JsonUtil.fromJsonString(orderString, CarpoolOrderBean.class);
        if (this.order == null || this.order.getOrderId() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_order_detail);
        getActionBar().setCustomView(R.layout.carpool_title_desc);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        // Both registrations are undone in onDestroy; update() routes these two names to
        // updateBadge and refreshOrder.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CHAT_HAS_NEW_MESSAGE");
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CARPOOL_ORDER_UPDATE");

        passengerStepController = new PassengerStepController(findViewById(android.R.id.content));
        passengerStepController.setVisible(isAsPassenger());

        // Uses the cached user immediately so reloadUi can draw the name and avatar without
        // waiting for the network.
        final long userId = CarpoolManager.getOrderUid(this.order);
        user = UserManager.getInstance().getCachedUser(userId);

        // Sets the countdown label to "--:--" straight away; the real ticking starts only after
        // refreshOrder calls checkAndUpdateCountDownTime with a fresh order.
        if (!isAsPassenger()) {// 司机端，如果是未支付，需要显示倒计时
            if ("1".equals(order.getOrderState())) {
                updateCountDownTime(0);
            }
        }

        // Drawn once from the intent's order so the screen is filled before any network response.
        reloadUi();

        // if hit cache, not fetch network data, else show loading
        if (user == null) {
            // The action bar spinner is shown only on a cache miss; a failed fetch hides it and
            // leaves user null, so the profile shows no name.
            showActionbarLoading();
            UserManager.getInstance().fetchUser(this, userId, false, new INetworkDataListener<UserInfoBean>() {

                @Override
                public void actionFinish(final boolean success, final UserInfoBean data, final HttpResponse response) {
                    hideActionbarLoading();

                    if (success) {
                        OrderDetailActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The assignment happens on the UI thread so reloadUi, which also
                                // reads user, sees it in order.
                                user = data;
                                reloadUi();
                            }
                        });
                    }
                }

            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on every start, not just creation, so returning from pay, chat or call screens
        // shows the latest order state.
        refreshOrder();

        updateBadge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the passenger order badge count when the screen stops being visible, then pushes
        // the new counts to the badge views.
        BadgeMananger.getInstance().setCarpoolPassengerOrderBadgeCount(0);
        BadgeMananger.getInstance().updateBadges();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After signing, the pay preview opens only if the account is now present; a cancelled or
        // unsuccessful signing leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_ALIPAY_CHECK_IN && resultCode == RESULT_OK) {
            if (ContextManager.getInstance().isCurrentUserHasAlipayCount()) {
                // 签约成功,直接跳支付界面
                FlowUtil.startCarpoolPayPreview(getActivity(), REQUEST_CODE_PAY, this.order);
            }
        } else if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            // The pay screen returns the updated order as JSON under "carpoolOrder"; if it cannot
            // be parsed the old order is kept, and the UI is rebuilt either way.
            CarpoolOrderBean order = JsonUtil.fromJsonString(data.getStringExtra("carpoolOrder"),
                    CarpoolOrderBean.class);
            if (order != null) {
                this.order = order;
            }
            reloadUi();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this);
        // Stops the countdown from touching views after destruction; the task also cancels itself
        // once the activity is finishing or destroyed.
        if (updatePayCountDownTimeTask != null) {
            updatePayCountDownTimeTask.cancel();
        }
    }

    @Override
    protected ViewGroup getMapContainerView() {
        return (ViewGroup) findViewById(R.id.mapContainer);
    }

    @Override
    protected void initMapView(Bundle savedInstanceState) {
        getMapView().setMyLocationEnabled(true);
        getMapView().setMyLocationButtonEnable(false);
    }

    @Override
    protected void onPreInitMapView(IMapView mapView) {

        // Both addresses are optional; each present one gets a pin, and the region fit below needs
        // both.
        PlacemarkBean fromAdress = order.getFromAddress();
        PlacemarkBean toAdress = order.getToAddress();

        if (fromAdress != null) {
            Marker marker = new Marker();
            // An anchor of (0.5, 1) places the bottom centre of the pin image on the coordinate,
            // so the pin's tip marks the spot.
            marker.setAnchorX(0.5f);
            marker.setAnchorY(1);
            marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                    R.drawable.map_start)));
            marker.setLocation(LocationManager.createLocation(fromAdress.getLat(), fromAdress.getLon()));
            mapView.addMarker(marker);
        }
        if (toAdress != null) {
            Marker marker = new Marker();
            marker.setAnchorX(0.5f);
            marker.setAnchorY(1);
            marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                    R.drawable.map_end)));
            marker.setLocation(LocationManager.createLocation(toAdress.getLat(), toAdress.getLon()));
            mapView.addMarker(marker);
        }

        if (fromAdress != null && toAdress != null) {
            // 有起始地址时，显示起始地址到目的地址都的区域
            Region region = new Region((fromAdress.getLat() + toAdress.getLat()) / 2.0,
                    (fromAdress.getLon() + toAdress.getLon()) / 2, Math.abs(fromAdress.getLat() - toAdress.getLat())
                            * 1.2, Math.abs(fromAdress.getLon() - toAdress.getLon()) * 1.2);
            mapView.setRegion(region, false);
        } else {
            // 否则显示我的位置
            mapView.setCenterLocation(LocationManager.getInstance().getLastAvaiableLocation(), false);
        }

        mapView.setMyLocationEnabled(true);
        mapView.setMyLocationButtonEnable(false);
    }

    private void refreshOrder() {
        // On success the fetched order replaces the current one and the countdown is re-evaluated;
        // on failure a network error dialog offers a retry that calls this method again.
        CarpoolManager.getInstance().queryOrder(this, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

            @Override
            public void actionFinish(boolean success, final CarpoolOrderBean data, HttpResponse response) {
                if (success) {
                    OrderDetailActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            order = data;
                            reloadUi();
                            // 校验是否需要更新倒计时
                            checkAndUpdateCountDownTime();
                        }
                    });
                } else {
                    ViewUtil.showNetworkError(getActivity(), response, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refreshOrder();
                        }
                    }, null);
                }
            }
        });

        if (isAsPassenger()) {
            // Only a passenger sees the driver profile, so the driver's profile is fetched just in
            // that role.
            CarpoolManager.getInstance().queryDriverProfile(this, order.getDriverId(),
                    new INetworkDataListener<DriverProfileBean>() {

                        @Override
                        public void actionFinish(boolean success, final DriverProfileBean data,
                                HttpResponse networkResponse) {
                            // The callback applies data whether or not success is true; a null
                            // value leaves driverProfile null and updateUserProfileUi then hides
                            // the description.
                            OrderDetailActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    driverProfile = data;
                                    reloadUi();
                                }
                            });
                        }
                    });
        }
    }

    private void reloadUi() {
        // Posted to the UI thread so the many network callbacks that call this method can do so
        // from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                reloadActionBarView();
                updateUserProfileUi();
                if (isAsPassenger()) {
                    // The title names the other role: a passenger sees the driver's info, a driver
                    // the passenger's.
                    OrderDetailActivity.this.setTitle("拼车车主");
                    updatePassengerNextStepView();
                    updateBottomButtonsAsPassenger();
                } else {
                    OrderDetailActivity.this.setTitle("拼车乘客");
                    updateBottomButtonsAsDriver();
                }
            }
        });
    }

    /**
     * True only for a paid order the passenger has not yet boarded, the same condition that shows
     * the contact panel in updateUserProfileUi; it is passed on to the user profile screen.
     */
    private boolean sholdShowContact() {
        // 已支付且未上车
        return "2".equals(order.getOrderState()) && !order.isGotOn();
    }

    /**
     * Only a passenger can cancel from the action bar, and only while the order is unpaid or paid
     * but not yet boarded; a driver never gets this button.
     */
    private boolean shouldShowCancel() {
        boolean show = false;
        if (this.isAsPassenger()) {
            if ("1".equals(order.getOrderState())) {// 未支付
                show = true;
            } else if ("2".equals(order.getOrderState()) && !order.isGotOn()) {// 已支付，未上车
                show = true;
            }
        }
        return show;
    }

    private void reloadActionBarView() {
        // Any exception while finding the custom action bar view or its children is caught and
        // ignored, leaving the bar as it was.
        try {
            View actionBarView = getActionBar().getCustomView();
            TextView timeTextView = (TextView) actionBarView.findViewById(R.id.time);
            TextView costTextView = (TextView) actionBarView.findViewById(R.id.cost);

            timeTextView.setText(TextUtil.formatCarpoolTime(getActivity(), order.getLeaveTime(), order.getType()));
            costTextView.setText(order.getCost() + "元");

            View cancelButton = actionBarView.findViewById(R.id.cancelButton);
            // Hidden first so a state change that no longer allows cancelling removes the button
            // left over from a previous reload.
            cancelButton.setVisibility(View.GONE);

            if (shouldShowCancel()) {
                cancelButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {}
    }

    private void updateBadge() {
        OrderDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up the unread one-to-one chat count for the order's counterpart uid and
                // reflects it on the contact badge.
                final TextView contactBadge = (TextView) findViewById(R.id.badge);
                final long uid = CarpoolManager.getOrderUid(order);
                ChatManager.getInstance().queryUnReadChat1v1MessageCount(Arrays.asList(new Long[] {uid}),
                        new IChatMessageActionResult<Map<Long, Integer>>() {

                            @Override
                            public void actionFinish(boolean success, final Map<Long, Integer> result) {
                                OrderDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Integer messageCount = result.get(uid);
                                        if (messageCount != null) {
                                            // Counts of 100 or more show "..." to keep the badge
                                            // small; e.g. 7 shows "7", 150 shows "...", and 0
                                            // hides the badge.
                                            contactBadge.setText(messageCount < 100 ? String.valueOf(messageCount)
                                                    : "...");
                                            contactBadge.setVisibility((messageCount > 0) ? View.VISIBLE : View.GONE);
                                            contactBadge.requestLayout();
                                        } else {
                                            // No entry for the uid in the result means no unread
                                            // messages, so the badge is hidden.
                                            contactBadge.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    private void updatePassengerNextStepView() {
        // Hidden by default so that states without a step (pending, any other state, or a finished
        // and rated order) leave the strip hidden.
        passengerStepController.setVisible(false);

        if (isAsPassenger()) {
            final String state = order.getOrderState();
            if (state != null) {
                // Unpaid shows the Pay step; once paid, the step follows the ride: get on, then
                // get off, then the final step until the passenger has rated.
                if (state.equals("1")) {
                    passengerStepController.setVisible(true);
                    passengerStepController.updateUiToStep(Step.Pay);
                } else if (state.equals("2")) {
                    if (!order.isGotOn()) {
                        passengerStepController.setVisible(true);
                        passengerStepController.updateUiToStep(Step.Geton);// 上车
                    } else if (!order.isGotOff()) {
                        passengerStepController.setVisible(true);
                        passengerStepController.updateUiToStep(Step.Getoff);// 下车
                    } else if (!CarpoolManager.isCarpoolOrderPassengerRate(order)) {
                        passengerStepController.setVisible(true);
                        passengerStepController.updateUiToStep(Step.Over);// 完成
                    }
                }
            }
        }
    }

    private void updateBottomButtonsAsPassenger() {
        // Every child is hidden first so at most one action panel is visible after the state
        // checks below.
        ViewGroup bottomButtonContainer = (ViewGroup) findViewById(R.id.bottomContainer);
        for (int i = 0; i < bottomButtonContainer.getChildCount(); i++) {
            bottomButtonContainer.getChildAt(i).setVisibility(View.GONE);
        }

        final String state = order.getOrderState();
        if (state != null) {
            // The pending panel is shown only to the party that did not create the order; the
            // creator sees no bottom panel in this state.
            if (state.equals("0")) {
                if (!isOrderFromMe()) {
                    findViewById(R.id.passengerPending).setVisibility(View.VISIBLE);
                }
            } else if (state.equals("1")) {
                findViewById(R.id.passengerPay).setVisibility(View.VISIBLE);
            } else if (state.equals("2")) {
                // For a paid order the panel advances with the ride: get on, then get off, then
                // rate; after the passenger has rated nothing is shown.
                if (!order.isGotOn()) {
                    findViewById(R.id.passengerGeton).setVisibility(View.VISIBLE);
                } else if (!order.isGotOff()) {
                    findViewById(R.id.passengerGetoff).setVisibility(View.VISIBLE);
                } else if (!CarpoolManager.isCarpoolOrderPassengerRate(order)) {
                    findViewById(R.id.passengerRate).setVisibility(View.VISIBLE);
                }
            } else if (state.equals("-1")) {
                // for passenger, no step
            }
        }
    }

    private void updateBottomButtonsAsDriver() {
        // Same reset-then-show pattern as the passenger version, so at most one driver panel is
        // visible.
        ViewGroup bottomButtonContainer = (ViewGroup) findViewById(R.id.bottomContainer);
        for (int i = 0; i < bottomButtonContainer.getChildCount(); i++) {
            bottomButtonContainer.getChildAt(i).setVisibility(View.GONE);
        }

        final String state = order.getOrderState();
        if (state != null) {
            if (state.equals("0")) {
                if (!isOrderFromMe()) {
                    findViewById(R.id.driverPending).setVisibility(View.VISIBLE);
                }
            } else if (state.equals("1")) {
                findViewById(R.id.driverNotPay).setVisibility(View.VISIBLE);
            } else if (state.equals("2")) {
                // Mirrors the passenger sequence with driver panels; the rate panel depends on the
                // driver's own rating flag, not the passenger's.
                if (!order.isGotOn()) {
                    findViewById(R.id.driverPaid).setVisibility(View.VISIBLE);
                } else if (!order.isGotOff()) {
                    findViewById(R.id.drivering).setVisibility(View.VISIBLE);
                } else if (!CarpoolManager.isCarpoolOrderDriverRate(order)) {
                    findViewById(R.id.driverRate).setVisibility(View.VISIBLE);
                }
            } else if (state.equals("-1")) {

            }
        }
    }

    private void updateUserProfileUi() {
        LazyLoadingImageView avatarField = (LazyLoadingImageView) findViewById(R.id.avatar);
        ImageView verifyIcon = (ImageView) findViewById(R.id.verifyIcon);
        TextView nameTextView = (TextView) findViewById(R.id.name);
        TextView carpoolTimesTextView = (TextView) findViewById(R.id.times);

        final View driverProfileView = findViewById(R.id.driverProfile);
        TextView driverDescTextView = (TextView) findViewById(R.id.driverDesc);
        LinearLayout userLevel = (LinearLayout) findViewById(R.id.userLevel);

        final View passengerProfileView = findViewById(R.id.passengerProfile);
        TextView fromAddressTextView = (TextView) findViewById(R.id.fromAddress);
        TextView toAddressTextView = (TextView) findViewById(R.id.toAddress);

        View remarkContainer = findViewById(R.id.remarkContainer);
        TextView remarkTextView = (TextView) findViewById(R.id.remark);

        View contactContainer = findViewById(R.id.contactContainer);
        // Hidden first and shown again below only for a paid order that the passenger has not
        // boarded.
        contactContainer.setVisibility(View.GONE);

        boolean isPassenger = isAsPassenger();

        ViewUtil.prepareUserIcon(avatarField, user);
        ViewUtil.prepareUserVerifiedImageView(verifyIcon, user, isAsPassenger());

        nameTextView.setText((user != null) ? user.getNickName() : null);

        // Counts the counterpart's trips in the role they play in this order; zero, including when
        // user is null, hides the label.
        int times = 0;
        if (user != null) {
            if (isPassenger) {
                times = user.getPassengerTotalCarpoolTimes();
            } else {
                times = user.getDriverTotalCarpoolTimes();
            }
        }

        carpoolTimesTextView.setText("成功拼车" + times + "次");
        carpoolTimesTextView.setVisibility((times > 0) ? View.VISIBLE : View.GONE);

        final String state = order.getOrderState();
        if ("2".equals(state) && !order.isGotOn()) {
            contactContainer.setVisibility(View.VISIBLE);
        }

        if (isPassenger) {
            passengerProfileView.setVisibility(View.GONE);
            driverProfileView.setVisibility(View.VISIBLE);
            String driverDescString = (driverProfile != null) ? driverProfile.getDriverDesc() : null;
            // Null and empty descriptions both collapse to "", which then hides the description
            // view.
            if (driverDescString != null && driverDescString.length() > 0) {
            } else {
                driverDescString = "";
            }

            driverDescTextView.setText(driverDescString);
            driverDescTextView.setVisibility((driverDescTextView.getText().length() == 0) ? View.GONE : View.VISIBLE);

            remarkTextView.setText(order.getRemark());
            // A remark made only of whitespace counts as empty and hides the remark container.
            remarkContainer.setVisibility((remarkTextView.getText().toString().trim().length() > 0) ? View.VISIBLE
                    : View.GONE);

            // A null user or a level of zero or less is shown as one star; e.g. level 3 with five
            // star views shows the first three and hides the last two.
            int level = (user != null) ? user.getCarpoolLevel() : 0;
            level = (level > 0) ? level : 1;

            for (int i = 0; i < level && i < userLevel.getChildCount(); i++) {
                userLevel.getChildAt(i).setVisibility(View.VISIBLE);
            }

            for (int i = level; i < userLevel.getChildCount(); i++) {
                userLevel.getChildAt(i).setVisibility(View.GONE);
            }

        } else {
            passengerProfileView.setVisibility(View.VISIBLE);
            driverProfileView.setVisibility(View.GONE);
            remarkContainer.setVisibility(View.GONE);
            // The driver instead sees the passenger's pickup and drop-off names; a missing address
            // leaves its text empty.
            fromAddressTextView.setText((order.getFromAddress() != null) ? order.getFromAddress().getFixedName() : null);
            toAddressTextView.setText((order.getToAddress() != null) ? order.getToAddress().getFixedName() : null);
        }
    }

    private boolean isAsPassenger() {
        return CarpoolManager.isCurrentUserAsPassengerInOrder(order);
    }

    private boolean isOrderFromMe() {
        return CarpoolManager.isOrderCreateByCurrentUser(order);
    }

    /**
     * These public handlers take a single View, the signature the android:onClick layout attribute
     * requires.
     */
    public void onMapLocateButtonClicked(View view) {
        // view auto a moving map to center screen on user's
        // current/geolocated position.
        IMapView mapView = getMapView();
        mapView.followUserLocation();
    }

    public void onDriverRefuseButtonClicked(View view) {
        requestRefuseOrder();
    }

    public void onDriverAcceptButtonClicked(View view) {
        requestAcceptOrder();
    }

    public void onDriverRateButtonClicked(View view) {
        // Rating is gated by a permission check; granted shows the rate popup, which hands its
        // dialog and chosen rate to requestPublishRate.
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    ViewUtil.showRatePopup(getActivity(), new ICommonCallback2<Dialog, String>() {

                        @Override
                        public void callback(Dialog bean, String rate) {
                            requestPublishRate(bean, rate);
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    public void onPassengerRefuseButtonClicked(View view) {
        requestRefuseOrder();
    }

    public void onPassengerAcceptButtonClicked(View view) {
        requestAcceptOrder();
    }

    public void onPassengerPayButtonClicked(View view) {
        // A user without a signed Alipay account is sent to sign first; onActivityResult continues
        // to the pay preview once signing succeeds.
        if (!ContextManager.getInstance().isCurrentUserHasAlipayCount()) {
            // 未签约支付宝，跳转到支付宝签约
            FlowUtil.startCarpoolAlipayCheckIn(getActivity(), REQUEST_CODE_ALIPAY_CHECK_IN, 1);
        } else {
            FlowUtil.startCarpoolPayPreview(getActivity(), REQUEST_CODE_PAY, this.order);
        }
    }

    public void onPassengerGetOnButtonClicked(View view) {
        requestGetOn(view);
    }

    public void onPassengerGetOffButtonClicked(View view) {
        requestGetOff(view);
    }

    public void onPassengerRateButtonClicked(View view) {
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    ViewUtil.showRatePopup(getActivity(), new ICommonCallback2<Dialog, String>() {

                        @Override
                        public void callback(Dialog bean, String rate) {
                            requestPublishRate(bean, rate);
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    public void onCancelButtonClicked(View view) {
        requestCancelOrder();
    }

    public void onContactButtonClicked(View view) {
        showContactMenu();
    }

    public void onUserProfileClicked(View view) {
        // The flag lets the profile screen offer contact options only for a paid order the
        // passenger has not yet boarded.
        FlowUtil.startUserProfile(getActivity(), CarpoolManager.getOrderUid(order), sholdShowContact());
    }

    private void requestRefuseOrder() {
        // Refusing uses the same cancel call as cancelling, but after a confirmation dialog and,
        // on success, simply closes this screen.
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    ViewUtil.showAlert(getActivity(), "确定拒绝？", "拒绝", "返回", new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            CarpoolManager.getInstance().requestCancelOrder(getActivity(), order, true,
                                    new INetworkDataListener<Void>() {

                                        @Override
                                        public void actionFinish(boolean success, Void data, HttpResponse response) {
                                            hideLoading();
                                            if (success) {
                                                finish();
                                            } else {
                                                ViewUtil.showNetworkError(getActivity(), response,
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The retry runs the whole flow again, including the
                                                                // permission check and the confirmation dialog.
                                                                requestRefuseOrder();
                                                            }
                                                        }, null);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    private void requestAcceptOrder() {
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    showLoading();
                    // On success the screen is redrawn from the current order object; on failure
                    // the retry dialog re-runs the permission check and the request.
                    CarpoolManager.getInstance().requestAcceptOrder(getActivity(), order,
                            new INetworkDataListener<Void>() {

                                @Override
                                public void actionFinish(boolean success, Void data, HttpResponse response) {
                                    hideLoading();
                                    if (success) {
                                        reloadUi();
                                    } else {
                                        ViewUtil.showNetworkError(getActivity(), response, new OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestAcceptOrder();
                                            }
                                        }, null);
                                    }
                                }
                            });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    private void requestCancelOrder() {
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    // The confirmation text comes from system configuration rather than a fixed
                    // string.
                    String cancelPrompt = SystemConfigManager.getInstance().getOrderCancelPrompt();

                    ViewUtil.showAlert(getActivity(), cancelPrompt, "取消订单", "不取消", new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            CarpoolManager.getInstance().requestCancelOrder(getActivity(), order, true,
                                    new INetworkDataListener<Void>() {

                                        @Override
                                        public void actionFinish(boolean success, Void data, HttpResponse response) {
                                            hideLoading();
                                            if (success) {
                                                // After a successful cancel the order history list
                                                // opens in the current role's tab and this screen
                                                // closes.
                                                FlowUtil.startOrderHistoryList(getActivity(), (isAsPassenger()) ? "PASSENGER"
                                                        : "DRIVER");
                                                finish();
                                            } else {
                                                ViewUtil.showNetworkError(getActivity(), response,
                                                        new OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                requestCancelOrder();
                                                            }
                                                        }, null);
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });
    }

    private void requestGetOn(final View view) {
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    OrderDetailActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The button is disabled while the request runs so repeated taps
                            // cannot send duplicate get-on requests; the step strip animates
                            // meanwhile.
                            view.setEnabled(false);
                            passengerStepController.startAnimation();
                        }
                    });

                    CarpoolManager.getInstance().requestGetOn(getActivity(), order, new INetworkDataListener<Void>() {

                        @Override
                        public void actionFinish(boolean success, Void data, HttpResponse response) {
                            if (success) {
                                OrderDetailActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The button is re-enabled and the screen redrawn only
                                        // after the step animation has finished.
                                        passengerStepController.endAnimation(new Runnable() {

                                            @Override
                                            public void run() {
                                                view.setEnabled(true);
                                                reloadUi();
                                            }
                                        });
                                    }
                                });
                            } else {
                                OrderDetailActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                });
                                // reloadUi posts itself to the UI thread, so calling it here from
                                // the network callback is allowed.
                                reloadUi();

                                ViewUtil.showNetworkError(getActivity(), response, new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestGetOn(view);
                                    }
                                }, null);
                            }
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });

    }

    private void requestGetOff(final View view) {
        CertManager.requestPermission(7, new IPermissionListener() {

            @Override
            public void onResult(boolean granted, int errorCode, String errorMessage) {
                if (granted) {
                    OrderDetailActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Same disable-and-animate guard as requestGetOn, for the get-off
                            // request.
                            view.setEnabled(false);
                            passengerStepController.startAnimation();
                        }
                    });
                    CarpoolManager.getInstance().requestGetOff(getActivity(), order, new INetworkDataListener<Void>() {

                        @Override
                        public void actionFinish(boolean success, Void data, HttpResponse response) {
                            if (success) {
                                OrderDetailActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        passengerStepController.endAnimation(new Runnable() {

                                            @Override
                                            public void run() {
                                                view.setEnabled(true);
                                                reloadUi();
                                            }
                                        });
                                    }
                                });
                            } else {
                                OrderDetailActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                });
                                // Redraws with the unchanged order and offers a retry of the whole
                                // permission-plus-request flow.
                                reloadUi();
                                ViewUtil.showNetworkError(getActivity(), response, new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestGetOff(view);
                                    }
                                }, null);
                            }
                        }
                    });
                } else {
                    ViewUtil.showPermissionErrorDialog(getActivity(), errorCode, errorMessage, null);
                }
            }
        });

    }

    /**
     * Sends the chosen rate for the order's counterpart uid; the rate popup stays open until the
     * call succeeds, so a retry reuses the same dialog and rate.
     */
    void requestPublishRate(final Dialog dialog, final String rate) {
        showLoading();

        CarpoolManager.getInstance().requestPublishRate(getActivity(), order, CarpoolManager.getOrderUid(order),
                rate, null, new INetworkDataListener<CarpoolOrderBean>() {

                    @Override
                    public void actionFinish(boolean success, CarpoolOrderBean data, HttpResponse response) {
                        hideLoading();
                        if (success) {
                            // Success closes the popup, opens the order history in the current
                            // role's tab and ends this screen.
                            dialog.dismiss();
                            FlowUtil.startOrderHistoryList(getActivity(), (isAsPassenger()) ? "PASSENGER" : "DRIVER");
                            finish();
                        } else {
                            ViewUtil.showNetworkError(getActivity(), response, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    requestPublishRate(dialog, rate);
                                }
                            }, null);
                        }

                    }
                });
    }

    private void showContactMenu() {
        final ArrayList<String> itemTitles = new ArrayList<String>();
        // Item 0 is a phone call and item 1 is chat; the click handler below relies on this order
        // of entries.
        itemTitles.add(isAsPassenger() ? "拨打司机手机" : "拨打乘客手机");
        itemTitles.add("聊天");

        ViewUtil.showPopupMenu(getActivity(), "选择联系方式", itemTitles, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0 && which < itemTitles.size()) {
                    switch (which) {
                    case 0: {// 拨打电话
                        // Without a loaded user there is no phone number, so the call option does
                        // nothing.
                        if (user == null) {
                            break;
                        }
                        final String phoneNumber = user.getMobile();
                        FlowUtil.startPhoneCall(getActivity(), phoneNumber);
                        break;
                    }
                    case 1:// 聊天
                        FlowUtil.startChat1v1(getActivity(), CarpoolManager.getOrderUid(order));
                        break;
                    default:
                        break;
                    }
                }
            }
        });
    }

    private void checkAndUpdateCountDownTime() {
        // Cancelling first keeps at most one countdown task ticking when the order is refreshed
        // more than once.
        if (updatePayCountDownTimeTask != null) {
            updatePayCountDownTimeTask.cancel();
        }

        if (!isAsPassenger()) {// 司机端，如果是未支付，需要显示倒计时
            if ("1".equals(order.getOrderState())) {
                // Resets the label to "--:--" until the server's remaining time arrives.
                updateCountDownTime(0);
                CarpoolManager.getInstance().queryOrderCountDownTime(this, order.getOrderId(),
                        new INetworkDataListener<Map<String, String>>() {

                            @Override
                            public void actionFinish(boolean success, Map<String, String> data, HttpResponse response) {
                                if (success) {
                                    // A missing or unparseable value becomes 0, which makes the
                                    // first tick show "--:--" and cancel the task.
                                    final long leftTime = DataUtil.parseLongFromString(data.get("countDown"), 0);
                                    // The local clock at the moment of the response is the
                                    // baseline; each tick subtracts the elapsed time from the
                                    // server's remaining time.
                                    final long systemCurrentTime = System.currentTimeMillis();
                                    updatePayCountDownTimeTask = new TimerTask() {

                                        @Override
                                        public void run() {
                                            // E.g. countDown "60000" and 1500 ms elapsed gives
                                            // 58500, shown as "00:58"; the task cancels itself
                                            // once the value goes negative or the activity is
                                            // finishing or destroyed.
                                            long time = leftTime - (System.currentTimeMillis() - systemCurrentTime);
                                            updateCountDownTime(time);
                                            if (time < 0 || isFinishing() || isDestroyed()) {
                                                cancel();
                                            }
                                        }
                                    };
                                    // Runs immediately and then every 500 ms, so the seconds
                                    // display never lags more than half a second.
                                    TimerUtil.schedule(updatePayCountDownTimeTask, 0, 500);
                                }
                            }
                        });
            }
        }
    }

    private void updateCountDownTime(final long time) {
        // Called from the timer thread, so the text change is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView leftTimeTextView = (TextView) findViewById(R.id.payCountDownTime);
                // Zero or negative time shows "--:--"; positive values are treated as milliseconds
                // and formatted as minutes and seconds.
                if (time <= 0) {
                    leftTimeTextView.setText("--:--");
                } else {
                    leftTimeTextView.setText(DateFormat.format("mm:ss", time));
                }
            }
        });

    }

    @Override
    public void update(Observable observable, Object data) {

        // Receives NotificationCenter events registered in onCreateDelegate; a new chat message
        // refreshes the badge and an order update re-fetches the order.
        if (data instanceof INotification) {
            if ("NOTIFICATION_CHAT_HAS_NEW_MESSAGE".equals(((INotification) data).getName())) {
                updateBadge();
            } else if ("NOTIFICATION_CARPOOL_ORDER_UPDATE".equals(((INotification) data).getName())) {
                refreshOrder();
            }
        }
    }
}
