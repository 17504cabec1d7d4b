/*
 * Lets a rider fill in and publish a carpool demand: it collects pick-up and drop-off addresses, a
 * leave time, a remark, an optional voucher and an optional raise in price, then shows the
 * resulting cost and submits it. onCreate seeds the shared demand from the demand type, the system
 * config and the intent extras, and may start a reverse geocode of the last known location for the
 * pick-up point. Once both addresses exist, generateRoute asks the map provider for a route and
 * then checkCostAndDesc asks the server for the price. Every picker result and network callback
 * changes the shared demand and the flags, and then calls updateUi, which redraws everything from
 * that state and re-applies any voucher to originalCost. The screen closes itself when a
 * local-order-paid notification arrives.
 */
package com.zenvetix.tonglou.module.carpool.demand;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.MapRoute;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.map.IMapProvider;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered as an Observer of NotificationCenter only so that update can close the screen once
 * the order is paid.
 */
public class PublishDemandActivity extends CommonActivity implements Observer {
    static final String TAG = "PublishDemandActivity";

    /**
     * Each picker screen has its own request code so that onActivityResult can tell which field
     * the returned Intent fills.
     */
    private static final int REQUEST_CODE_PICK_FROM_ADDRESS = 10001;
    private static final int REQUEST_CODE_PICK_TO_ADDRESS = 10002;
    private static final int REQUEST_CODE_PICK_LEAVETIME = 10003;
    private static final int REQUEST_CODE_PICK_REMARK = 10004;
    private static final int REQUEST_CODE_SELECT_VOUCHER = 10005;


    /**
     * Extras that callers may set: the type is a plain string, both addresses are PlacemarkBean
     * JSON, and the remark is plain text.
     */
    public static final String KEY_DEMAND_TYPE = "KEY_DEMAND_TYPE";
    public static final String KEY_DEMAND_FROMADDRESS = "KEY_DEMAND_FROMADDRESS";
    public static final String KEY_DEMAND_TOADDRESS = "KEY_DEMAND_TOADDRESS";
    public static final String KEY_DEMAND_REMARK = "KEY_DEMAND_REMARK";


    private View promptContainer;
    private View costContainer;

    private TextView costPrompt;
    private TextView costTextView;
    private TextView addCostTextView;
    private TextView fromAddressTextView;
    private TextView toAddressTextView;
    private TextView leaveTimeTextView;
    private TextView remarkTextView;
    private TextView selectCoupon;
    private TextView costRulePrompt;
    private TextView costRuleDescPrompt;

    private View confirmButton;
    private View fromAddressCurrentLocationSymbolView;
    private View requestCurrentLocationProgressBar;

    /**
     * The one mutable demand that the pickers, the route and cost callbacks and updateUi all read
     * and write; after a successful publish it is replaced by the server's copy.
     */
    private CarpoolDemandBean demand = new CarpoolDemandBean();

    /**
     * True from the moment a route or cost lookup starts until the server price arrives; while it
     * is true, updateUi keeps confirm disabled and confirm shows a waiting toast.
     */
    private boolean isCheckingCost;
    /**
     * The cost before any voucher is applied; updateUi always works out the displayed cost from
     * this base, so changing the voucher never applies a discount twice.
     */
    private double originalCost;
    /**
     * Marks the pick-up address as filled from the device location, which shows the location
     * symbol; picking either address by hand clears it.
     */
    private boolean isFromAddressUseUserLocation;
    /**
     * True while the pick-up point is being located; it drives the spinner and the "定位中" hint.
     */
    private boolean isRequestCurrentLocation;
    /**
     * Voucher from the voucher list, or null when none was chosen or the picker returned no data.
     */
    private VoucherBean currentVoucher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is matched by removeObserver in onDestroy, so the notification center
        // does not keep a finished activity.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_LOCAL_ORDER_PAID");
        setContentView(R.layout.activity_yuyue);
        promptContainer = findViewById(R.id.promptContainer);
        costContainer = findViewById(R.id.costContainer);
        costRulePrompt = (TextView) findViewById(R.id.costRulePrompt);
        costRuleDescPrompt = (TextView) findViewById(R.id.costRuleDescPrompt);
        costPrompt = (TextView) findViewById(R.id.costPrompt);
        costTextView = (TextView) findViewById(R.id.cost);
        addCostTextView = (TextView) findViewById(R.id.addCost);
        fromAddressTextView = (TextView) findViewById(R.id.fromAddress);
        toAddressTextView = (TextView) findViewById(R.id.toAddress);
        leaveTimeTextView = (TextView) findViewById(R.id.leaveTime);
        remarkTextView = (TextView) findViewById(R.id.remark);
        selectCoupon = (TextView) findViewById(R.id.selectCoupon);
        confirmButton = findViewById(R.id.confirmButton);
        fromAddressCurrentLocationSymbolView = findViewById(R.id.fromAddressCurrentLocationSymbol);
        requestCurrentLocationProgressBar = findViewById(R.id.requestCurrentLocationProgressBar);

        // A missing or empty type falls back to "TEMP"; every later branch compares against
        // "WORK", "HOME", or else treats the demand as temporary.
        demand.setType(getIntent().getStringExtra(KEY_DEMAND_TYPE));
        if (demand.getType() == null || demand.getType().length() == 0) {
            demand.setType("TEMP");
        }

        // For a commute the zone addresses seed the route: WORK goes from home to office, and HOME
        // below goes the other way; the cost and the prompt come from that type's config only when
        // both the config and its demand are present.
        if ("WORK".equals(demand.getType())) {
            demand.setFromAddress(CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress());
            demand.setToAddress(CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress());

            SystemConfigManager.DemandConfig demandConfig = SystemConfigManager.getInstance().getWorkDemandConfig();
            if (demandConfig != null && demandConfig.getDemand() != null) {
                demand.setCost(demandConfig.getDemand().getCost());
                costPrompt.setText(demandConfig.getCostPrompt());
            }
        } else if ("HOME".equals(demand.getType())) {
            demand.setToAddress(CarpoolManager.getInstance().getUserLastSelectHomeZoneAddress());
            demand.setFromAddress(CarpoolManager.getInstance().getUserLastSelectOfficeZoneAddress());

            SystemConfigManager.DemandConfig demandConfig = SystemConfigManager.getInstance().getHomeDemandConfig();
            if (demandConfig != null && demandConfig.getDemand() != null) {
                demand.setCost(demandConfig.getDemand().getCost());
                costPrompt.setText(demandConfig.getCostPrompt());
            }
        }

        // Captured after the type-specific config cost so that updateUi has a base even before the
        // server price arrives; for TEMP it is whatever cost the new bean holds.
        originalCost = demand.getCost();
        String costRule = SystemConfigManager.getInstance().getPublishDemandCostRule();
        if (costRule != null && costRule.length() > 0) {
            costRulePrompt.setText(costRule);
        }

        String costRuleDesc = SystemConfigManager.getInstance().getPublishDemandCostDesc();
        if (costRuleDesc != null && costRuleDesc.length() > 0) {
            costRuleDescPrompt.setText(costRuleDesc);
        }

        String fromaddressString = getIntent().getStringExtra(KEY_DEMAND_FROMADDRESS);
        String toaddressString = getIntent().getStringExtra(KEY_DEMAND_TOADDRESS);
        String remarkString = getIntent().getStringExtra(KEY_DEMAND_REMARK);
        // The bitwise "|" tests all three extras, and if any one is present, all three are applied
        // together, replacing the zone addresses set above.
        if (fromaddressString != null | toaddressString != null | remarkString != null) {
            demand.setFromAddress(JsonUtil.fromJsonString(fromaddressString, PlacemarkBean.class));
            demand.setToAddress(JsonUtil.fromJsonString(toaddressString, PlacemarkBean.class));
            demand.setRemark(remarkString);
        }

        // init runs before updateUi so that, for TEMP without a from address, the location spinner
        // and the "定位中" hint appear on first draw.
        init();

        updateUi();
        generateRoute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker changes nothing and passes straight to the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case REQUEST_CODE_PICK_FROM_ADDRESS: {
                    PlacemarkBean address = JsonUtil.fromJsonString(data.getStringExtra("placemark"), PlacemarkBean.class);
                    if (address != null) {
                        // A hand-picked address ends any location lookup and drops the
                        // current-location marker, then recomputes the route, because the cost
                        // depends on both ends.
                        isRequestCurrentLocation = false;
                        isFromAddressUseUserLocation = false;
                        demand.setFromAddress(address);
                        generateRoute();
                        updateUi();
                    }
                }
                break;
                case REQUEST_CODE_PICK_TO_ADDRESS: {
                    PlacemarkBean address = JsonUtil.fromJsonString(data.getStringExtra("placemark"), PlacemarkBean.class);
                    if (address != null) {
                        isRequestCurrentLocation = false;
                        isFromAddressUseUserLocation = false;
                        demand.setToAddress(address);
                        generateRoute();
                        updateUi();
                    }
                }
                break;
                case REQUEST_CODE_PICK_LEAVETIME: {
                    // If the picker returns no "time" extra, the current leave time is kept.
                    long time = data.getLongExtra("time", demand.getLeaveTime());
                    demand.setLeaveTime(time);
                }
                updateUi();
                break;
                case REQUEST_CODE_PICK_REMARK: {
                    demand.setRemark(data.getStringExtra("remark"));
                }
                updateUi();
                break;
                case REQUEST_CODE_SELECT_VOUCHER: {
                    // A null Intent clears the voucher; voucher id 0 then goes into the demand in
                    // place of an id.
                    currentVoucher = data != null ? JsonUtil.fromJsonString(data.getStringExtra("voucher"), VoucherBean.class) : null;

                    if (currentVoucher != null) {
                        demand.setVoucherId(currentVoucher.getVoucherId());
                    } else {
                        demand.setVoucherId(0L);
                    }

                    updateUi();
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ViewUtil.addActionbarTextMenu(menu, "计费规则", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startWebView(getActivity(), SystemConfigManager.getInstance().getCarpoolCostRule(), null);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private boolean isFirstCarpoolOrder() {
        // A voucher type of "FIRST_CARPOOL" matches in any letter case; with no voucher the result
        // is false.
        return currentVoucher == null ? false : currentVoucher.getVoucherType().equalsIgnoreCase("FIRST_CARPOOL");
    }

    private void updateUi() {
        String voucherString = "";
        if (currentVoucher != null) {
            voucherString = "¥ " + currentVoucher.getCost() + " " + currentVoucher.getVoucherName();

            // The discount never takes the cost below zero: a base of 20 with a 5 voucher gives
            // 15, and a base of 12 with a 15 voucher gives 0.
            double payment = Math.max(originalCost - currentVoucher.getCost(), 0.0);
            if (isFirstCarpoolOrder()) {
                // A first-carpool voucher adds the configured minimum payment on top, so with a
                // minimum of 1 the 12-minus-15 case becomes 0 + 1 = 1; its label then shows the
                // voucher name only, without the amount.
                payment += SystemConfigManager.getInstance().getSystemConfig().getProperties().getFirstCarpoolMinPayment();
                voucherString = currentVoucher.getVoucherName();
            }
            demand.setCost(payment);
        } else {
            demand.setCost(originalCost);
        }

        if (demand.getType().equals("WORK")) {
            setTitle("上班预约");
            ((ImageView) findViewById(R.id.fromIcon)).setImageResource(R.drawable.home_select_white);
            ((ImageView) findViewById(R.id.toIcon)).setImageResource(R.drawable.office_select_white);
        } else if (demand.getType().equals("HOME")) {
            setTitle("下班预约");
            ((ImageView) findViewById(R.id.fromIcon)).setImageResource(R.drawable.office_select_white);
            ((ImageView) findViewById(R.id.toIcon)).setImageResource(R.drawable.home_select_white);
        } else {
            setTitle("临时预约");
            ((ImageView) findViewById(R.id.fromIcon)).setImageResource(R.drawable.carpool_station_start);
            ((ImageView) findViewById(R.id.toIcon)).setImageResource(R.drawable.carpool_station_end);
        }

        // A configured line title for this type replaces the default title set just above.
        CarpoolLine line = CarpoolManager.getInstance().getCarpoolLineDetail(demand.getType());
        if (line != null && line.getTitle() != null) {
            setTitle(line.getTitle());
        }

        fromAddressTextView.setText(demand.getFromAddress() != null ? demand.getFromAddress().getFixedName() : null);
        toAddressTextView.setText(demand.getToAddress() != null ? demand.getToAddress().getFixedName() : null);
        leaveTimeTextView.setText(demand.getLeaveTime() > 0 ? TextUtil.formatCarpoolTime(getActivity(), demand.getLeaveTime(), demand.getType()) : null);
        remarkTextView.setText(demand.getRemark());
        selectCoupon.setText(voucherString);
        // The shown total is the cost plus the raise, done in float arithmetic, so a cost of 15
        // with a raise of 3 shows "18.0元"; a cost of zero or below shows "--" whatever the raise.
        costTextView.setText(demand.getCost() > 0 ? (float) (demand.getCost() + (float) demand.getRaisePrice()) + "元" : "--");
        addCostTextView.setText(demand.getRaisePrice() > 0 ? demand.getRaisePrice() + "元" : "加价");

        // The cost panel shows only when there is a positive cost and both addresses; otherwise
        // the prompt panel takes its place.
        if (demand.getCost() <= 0 || demand.getFromAddress() == null || demand.getToAddress() == null) {
            costContainer.setVisibility(View.GONE);
            promptContainer.setVisibility(View.VISIBLE);
        } else {
            costContainer.setVisibility(View.VISIBLE);
            promptContainer.setVisibility(View.GONE);
        }

        // The location symbol needs both a pick-up address and the flag, so it stays hidden while
        // a lookup is still running.
        fromAddressCurrentLocationSymbolView.setVisibility(demand.getFromAddress() != null && isFromAddressUseUserLocation ? View.VISIBLE : View.GONE);
        requestCurrentLocationProgressBar.setVisibility(isRequestCurrentLocation ? View.VISIBLE : View.GONE);
        fromAddressTextView.setHint(isRequestCurrentLocation ? "定位中" : "请输入");

        confirmButton.setEnabled(!isCheckingCost);
    }

    private void init() {
        // A from address already given is kept, so no location is looked up for it.
        if (demand.getType().equals("TEMP") && demand.getFromAddress() == null) {
            requestFromLocation();
        }
    }

    /**
     * Nothing happens until both addresses are set. Confirm is disabled and the loading indicator
     * shows until the route or cost callbacks run; the new route's price clears isCheckingCost.
     */
    private void generateRoute() {
        if (demand.getFromAddress() != null && demand.getToAddress() != null) {
            isCheckingCost = true;
            confirmButton.setEnabled(false);
            showActionbarLoading();

            // Each add at index 0 pushes the earlier entry back, so the list ends up as [to,
            // from], with the destination first.
            List<PlacemarkBean> addresses = new ArrayList<>();
            addresses.add(0, demand.getFromAddress());
            addresses.add(0, demand.getToAddress());

            // The route is searched in the pick-up address's city; the listener may be called off
            // the UI thread, hence the runOnUiThread below.
            MapManager.getInstance().getProvider().requestAddRoute(PublishDemandActivity.this, addresses, demand.getFromAddress().getCity(), new IMapProvider.IRouteSearchListener() {
                @Override
                public void onRouteSearched(final MapRoute mapRoute, final IMapProvider.RouteResult result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (IMapProvider.RouteResult.Success == result) {
                                demand.setTaxiCost(mapRoute.getTaxiCost());
                                demand.setDistance(mapRoute.getDistance());

                                String costPromptStr = CarpoolManager.getInstance().getCostRulePrompt(mapRoute.getDistance(), mapRoute.getTaxiCost());
                                costPrompt.setText(costPromptStr);

                                updateUi();

                                // The server price is asked for only after the route's distance
                                // and taxi cost are stored in demand, so that query sends them
                                // along.
                                checkCostAndDesc();
                            } else {
                                // On failure isCheckingCost stays true and updateUi is not called,
                                // so confirm stays disabled until the retry in the alert succeeds.
                                hideActionbarLoading();

                                ViewUtil.showAlert(getActivity(), "网络故障，点击刷新重新获取拼车费用。", "刷新", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        generateRoute();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    private void checkCostAndDesc() {
        isCheckingCost = true;
        // Sets the flag again because the alert's retry calls this method directly, without going
        // through generateRoute.
        CarpoolManager.getInstance().queryDemandCost(this, demand, new AbstractManager.INetworkDataListener<Map<String, String>>() {
            @Override
            public void actionFinish(boolean success, final Map<String, String> data, HttpResponse response) {
                // Called on the callback's own thread before the success check, so the loading
                // indicator hides on both outcomes.
                hideActionbarLoading();
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isCheckingCost = false;
                            // The server's "carpoolPrice" becomes the cost, the price and the new
                            // voucher-free base, so the updateUi call below re-applies any chosen
                            // voucher to it.
                            demand.setCost(Float.parseFloat(data.get("carpoolPrice")));
                            demand.setPrice(demand.getCost());
                            originalCost = demand.getCost();

                            String costRuleStr = data.get("publishHintCostRule");
                            // Server hints replace the config texts only when they are non-empty;
                            // otherwise the texts set in onCreate stay.
                            if (costRuleStr != null && costRuleStr.length() > 0) {
                                costRulePrompt.setText(costRuleStr);
                            }

                            String costRuleDescStr = data.get("publishHintCostDesc");
                            if (costRuleDescStr != null && costRuleDescStr.length() > 0) {
                                costRuleDescPrompt.setText(costRuleDescStr);
                            }

                            updateUi();
                        }
                    });
                } else {
                    // On failure isCheckingCost is left true, so confirm stays blocked until the
                    // retry succeeds.
                    ViewUtil.showAlert(getActivity(), "网络故障，点击刷新重新获取拼车费用。", "刷新", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkCostAndDesc();
                        }
                    });
                }
            }
        });
    }

    private void requestFromLocation() {
        isRequestCurrentLocation = true;
        // With no cached location no lookup starts and the flag stays true, so the spinner and
        // "定位中" remain until the user picks an address.
        Location location = LocationManager.getInstance().getLastAvaiableLocation();
        if (location != null) {
            LocationManager.getInstance().requstRgc(getActivity(), location, new AbstractManager.INetworkDataListener<PlacemarkBean>() {
                @Override
                public void actionFinish(boolean success, final PlacemarkBean data, HttpResponse response) {
                    if (data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The geocoded place is used only if no pick-up address was set in
                                // the meantime, so a hand-picked address is never overwritten.
                                if (demand.getFromAddress() == null) {
                                    isRequestCurrentLocation = false;
                                    isFromAddressUseUserLocation = true;
                                    demand.setFromAddress(data);
                                    updateUi();
                                }
                            }
                        });
                    }
                }
            });
        }
        // Runs at once, before the geocode returns, so that the spinner and the hint show right
        // away.
        updateUi();
    }

    public void onFromAddressButtonClicked(View v) {
        FlowUtil.startSelectAddress(getActivity(), REQUEST_CODE_PICK_FROM_ADDRESS, demand.getFromAddress(), "选择上车地点", "上车地点");
    }

    public void onToAddressButtonClicked(View v) {
        FlowUtil.startSelectAddress(getActivity(), REQUEST_CODE_PICK_TO_ADDRESS, demand.getToAddress(), "选择下车地点", "下车地点");
    }

    public void onSelectCouponButtonClicked(View v) {
        FlowUtil.startVoucherList(this, REQUEST_CODE_SELECT_VOUCHER);
    }

    public void onLeaveTimeButtonClicked(View v) {
        // The earliest choice is now plus the configured delay, and the picker opens on it; the
        // latest is 93 days ahead, which is 8,035,200,000 ms, beyond int range, hence the long
        // literal 93L.
        long time = System.currentTimeMillis() + SystemConfigManager.getInstance().getDemandDelayTime();
        long timeMax = System.currentTimeMillis() + 93L * 24 * 60 * 60 * 1000;
        FlowUtil.startPickTime(getActivity(), REQUEST_CODE_PICK_LEAVETIME, false, time, timeMax, time);
    }

    public void onRemarkButtonClicked(View v) {
        FlowUtil.startPickDemandRemark(getActivity(), REQUEST_CODE_PICK_REMARK, demand.getRemark());
    }

    public void onAddCostButtonClicked(View v) {
        String title = "加价（元）";

        ArrayList<String> items = new ArrayList<>();
        // Entries run from "0" to "99", so the clicked index i equals the raise in yuan that the
        // listener stores.
        for (int i = 0; i < 100; i++) {
            items.add(String.valueOf(i));
        }

        ViewUtil.showPopupMenu(getActivity(), title, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                demand.setRaisePrice(i);
                updateUi();
            }
        });
    }

    public void onConfirmButtonClicked(final View v) {
        // An address counts as filled only when its address text is non-empty; a placemark without
        // that text fails here.
        boolean isFromAddressFilled = demand.getFromAddress() != null && demand.getFromAddress().getAddress() != null && demand.getFromAddress().getAddress().length() != 0;
        boolean isToAddressFilled = demand.getToAddress() != null && demand.getToAddress().getAddress() != null && demand.getToAddress().getAddress().length() != 0;

        if (!isFromAddressFilled || !isToAddressFilled) {
            ViewUtil.showToastMessage(getActivity(), "路线信息未填写完整");
            return;
        }

        // These checks run in order: a pending price query first, then a zero cost, then a missing
        // leave time; only when all pass is the demand submitted.
        if (isCheckingCost) {
            ViewUtil.showToastMessage(getActivity(), "正在查询加价格");
        } else if (demand.getCost() == 0) {
            ViewUtil.showToastMessage(getActivity(), "正在重新计算价格");
        } else if (demand.getLeaveTime() <= 0) {
            ViewUtil.showToastMessage(getActivity(), "请输入出发时间");
        } else {
            showLoading();
            CarpoolManager.getInstance().createDemand(this, demand, new AbstractManager.INetworkDataListener<CarpoolDemandBean>() {
                @Override
                public void actionFinish(boolean success, CarpoolDemandBean data, HttpResponse response) {
                    hideLoading();

                    if (success) {
                        // The server's copy of the demand, not the local one, is passed on to the
                        // waiting screen.
                        demand = data;
                        FlowUtil.startWaitQiangDan(getActivity(), data, true);
                    } else {
                        ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A retry re-runs every check above before it submits again.
                                onConfirmButtonClicked(v);
                            }
                        }, null);
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only a notification named "NOTIFICATION_LOCAL_ORDER_PAID" closes the screen; other
        // objects and other names are ignored.
        if (o instanceof NotificationCenter.INotification) {
            if ("NOTIFICATION_LOCAL_ORDER_PAID".equals(((NotificationCenter.INotification) o).getName())) {
                finish();
            }
        }
    }
}
