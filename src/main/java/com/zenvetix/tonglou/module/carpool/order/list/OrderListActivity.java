/*
 * Shows the current user's ongoing carpool demands and orders in one swipe-to-refresh list, as
 * either the passenger view or the driver view chosen by an Intent extra. refresh starts the
 * demand and order queries together and counts their replies on the UI thread. Only when both
 * succeed does it fetch the users behind both lists and rebuild the rows through reloadUi into
 * ViewAdapater. Each demand also gets its own countdown query, whose result is kept in
 * demandAddons and merged into that demand's row on every rebuild. The list refreshes on each
 * onStart, on pull-down, on retry after a network error and whenever NotificationCenter posts an
 * order update.
 */
package com.zenvetix.tonglou.module.carpool.order.list;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ValueBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.carpool.DemandProgressView;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rows are rebuilt from four fields. demands and orders are replaced wholesale by each successful
 * query, while users and demandAddons only gain or overwrite entries keyed by id and are never
 * cleared in this class.
 */
public class OrderListActivity extends CommonActivity implements Observer {

    /**
     * Intent extra that onCreate reads into userType; when it is absent the activity finishes at
     * once.
     */
    public static final String KEY_S_USER_CHARACTER = "KEY_S_USER_CHARACTER";

    private String userType; //"PASSENGER" for 乘客, otherwise 车主

    /**
     * Null until the first successful demand query; in driver mode it is always set to an empty
     * list.
     */
    private List<CarpoolDemandBean> demands;
    private List<CarpoolOrderBean> orders;
    /**
     * Keyed by user id and filled by refreshUsers; every write in this class happens inside a
     * runOnUiThread block.
     */
    private Map<Long, UserInfoBean> users = new ConcurrentHashMap<Long, UserInfoBean>();
    /**
     * Keyed by demand id; an entry appears only after that demand's countdown query succeeds.
     */
    private Map<Long, DemandAddon> demandAddons = new ConcurrentHashMap<Long, DemandAddon>();

    /**
     * Created at field initialisation, so the instance bound to the ListView in onCreate is the
     * same one reloadUi later fills.
     */
    private ViewAdapater viewAdapater = new ViewAdapater();

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, onCreate returns before the layout is set or the observer is
        // registered, so nothing below runs.
        this.userType = getIntent().getStringExtra(KEY_S_USER_CHARACTER);
        if (this.userType == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_common_listview_with_swipe_refresh);

        // Paired with removeObserver in onDestroy; update() checks the notification name again
        // before acting.
        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_CARPOOL_ORDER_UPDATE");

        ((TextView)findViewById(R.id.no_result_textview)).setText("无拼车订单");

        ListView listView = ((ListView)findViewById(R.id.listview));
        listView.setAdapter(viewAdapater);

        // Demand rows hand the demand to FlowUtil.startWaitQiangDan, and order rows open the order
        // detail; ViewAdapater calls back here on taps.
        viewAdapater.setEventListener(new IViewAdapterEventListener() {
            @Override
            public void onDemandClicked(CarpoolDemandBean demand) {
                FlowUtil.startWaitQiangDan(getActivity(), demand, false);
            }

            @Override
            public void onOrderClicked(CarpoolOrderBean orderBean) {
                FlowUtil.startOrderDetail(getActivity(), orderBean);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swpitRefresh);
        // Every use of swipeRefreshLayout is null-checked, so the list still works with a layout
        // that has no pull-to-refresh view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            // These four colours cycle in the pull-to-refresh spinner.
            swipeRefreshLayout.setColorSchemeColors(
                    Color.rgb(17, 170, 68), Color.rgb(98, 165, 233), Color.rgb(170, 170, 170), Color.rgb(255, 170, 17));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start both lists are null, so this block is skipped and only refresh runs.
        // On a later start, the shown orders are patched from the manager's cache before the
        // network reply arrives. Example: orders [A, B] with a newer cached B' become [A, B'] and
        // are redrawn at once; an order with no cache entry keeps its old object.
        if ((demands != null && demands.size() > 0) || (orders != null && orders.size() > 0)) {
            //Replace shown orders with their latest cached versions
            if (orders != null) {
                for (int i = 0; i < orders.size(); ++i) {
                    CarpoolOrderBean orderBean = CarpoolManager.getInstance().getLastestOrderCache(orders.get(i).getOrderId());
                    if (orderBean != null) {
                        orders.set(i, orderBean);
                    }
                }
            }
            reloadUi();
        }

        refresh();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Clears the passenger order badge on every stop, whichever userType this screen shows,
        // then updateBadges applies the new count.
        BadgeMananger.getInstance().setCarpoolPassengerOrderBadgeCount(0);
        BadgeMananger.getInstance().updateBadges();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The history icon opens the history list for the same userType this screen was started
        // with.
        ViewUtil.addActionbarImageMenu(menu, R.drawable.navbar_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowUtil.startOrderHistoryList(getActivity(), userType);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void refresh() {

        findViewById(R.id.no_result).setVisibility(View.GONE);

        // requestCount counts replies, and failCount counts down only on success, so once both
        // replies are in, a failCount of zero means both succeeded. Example: demands succeed and
        // orders fail, so requestCount goes 2→1→0 and failCount 2→1, which leads to failCallback.
        final ValueBean<Integer> requestCount = new ValueBean<Integer>(2);
        final ValueBean<Integer> failCount = new ValueBean<Integer>(2);
        // Holds the response of a failed reply for the error dialog; if both fail, the later reply
        // overwrites the earlier.
        final ValueBean<HttpResponse> errorResponse = new ValueBean<HttpResponse>();

        // On success, the spinners stay up until user info is fetched, so rows are first drawn
        // with names and avatars available.
        final Runnable successCallback = new Runnable() {
            @Override
            public void run() {

                refreshUsers(new Runnable() {
                    @Override
                    public void run() {
                        hideActionbarLoading();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        reloadUi();
                    }
                });

            }
        };

        // No reloadUi here, so the list keeps its earlier rows even though a half that did succeed
        // has already replaced its field. The dialog's retry button starts refresh again.
        final Runnable failCallback = new Runnable() {
            @Override
            public void run() {
                hideActionbarLoading();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ViewUtil.showNetworkError(getActivity(), errorResponse.getValue(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refresh();
                    }
                }, null);
            }
        };

        // A pull-down already shows its own spinner, so the action bar indicator appears only for
        // the other triggers. Both callbacks hide both indicators.
        if (!(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())) {
            showActionbarLoading();
        }

        refreshDemands(new AbstractManager.INetworkDataListener<List<CarpoolDemandBean>>() {
            @Override
            public void actionFinish(final boolean  success, final List<CarpoolDemandBean> data, final HttpResponse response) {
                // The manager's reply thread isn't fixed here; posting to the UI thread keeps
                // every update to the shared counters and fields on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCount.setValue(requestCount.getValue() - 1);

                        if (success) {
                            failCount.setValue(failCount.getValue() - 1);
                            demands = data;
                            // Countdown queries start as soon as demands arrive, independent of
                            // the order reply and of the final callbacks.
                            refreshDemandCountDownTime();
                        } else  {
                            errorResponse.setValue(response);
                        }

                        if (requestCount.getValue() == 0) {

                            if (failCount.getValue() == 0) {
                                successCallback.run();
                            } else {
                                failCallback.run();
                            }
                        }

                    }
                });
            };
        });

        refreshOrders(new AbstractManager.INetworkDataListener<List<CarpoolOrderBean>>() {
            @Override
            public void actionFinish(final boolean  success, final List<CarpoolOrderBean> data, final HttpResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCount.setValue(requestCount.getValue() - 1);

                        if (success) {
                            failCount.setValue(failCount.getValue() - 1);
                            orders = data;
                        } else  {
                            errorResponse.setValue(response);
                        }

                        if (requestCount.getValue() == 0) {

                            if (failCount.getValue() == 0) {
                                successCallback.run();
                            } else {
                                failCallback.run();
                            }
                        }

                    }
                });
            };
        });

    }

    /**
     * Demands come first, then orders; each ItemData carries exactly one of them. A missing user
     * or addon entry leaves that field null, which getView handles with placeholders. An empty
     * result shows the no_result view.
     */
    private void reloadUi() {

        List<ItemData> itemDatas = new ArrayList<ItemData>();

        if (demands != null && demands.size() > 0) {
            for (CarpoolDemandBean demandBean : demands) {
                ItemData itemData = new ItemData();
                itemData.demand = demandBean;
                // The addon is absent until this demand's countdown reply arrives, and the row
                // shows placeholders meanwhile.
                itemData.demandAddon = demandAddons.get(demandBean.getDemandId());
                itemData.user = users.get(demandBean.getUserId());
                itemDatas.add(itemData);
            }
        }

        if (orders != null && orders.size() > 0) {
            for (CarpoolOrderBean orderBean : orders) {
                ItemData itemData = new ItemData();
                itemData.order = orderBean;
                // An order's user id comes from CarpoolManager.getOrderUid rather than from a
                // field read here.
                itemData.user = users.get(CarpoolManager.getOrderUid(orderBean));
                itemDatas.add(itemData);
            }
        }

        viewAdapater.setItemDatas(itemDatas);
        viewAdapater.notifyDataSetChanged();

        findViewById(R.id.no_result).setVisibility(itemDatas.size() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Passengers get a server query for the current user's demands. Otherwise the listener gets an
     * immediate success with an empty list, so refresh still sees two replies. A null listener is
     * ignored.
     */
    public void refreshDemands(final AbstractManager.INetworkDataListener<List<CarpoolDemandBean>> demandListResult) {

        if (userType.equals("PASSENGER")) {
            CarpoolManager.getInstance().queryDemands(getActivity(), ContextManager.getInstance().getCurrentUserId(), new AbstractManager.INetworkDataListener< List<CarpoolDemandBean> >() {
                @Override
                public void actionFinish(boolean success, List<CarpoolDemandBean> data, HttpResponse response) {
                    if (demandListResult != null) {
                        demandListResult.actionFinish(success, data, response);
                    }
                }
            });
        } else {
            //Drivers have no demands
            if (demandListResult != null) {
                demandListResult.actionFinish(true, new ArrayList<CarpoolDemandBean>(), null);
            }
        }

    }

    /**
     * Picks the passenger or driver query for the current user's ongoing orders and forwards its
     * result unchanged.
     */
    public void refreshOrders(final AbstractManager.INetworkDataListener<List<CarpoolOrderBean>> orderListResult) {

        if (userType.equals("PASSENGER")) {
            CarpoolManager.getInstance().queryCurrentUserOrderAsPassengerOnGoing(this, new AbstractManager.INetworkDataListener< List<CarpoolOrderBean> >() {
                @Override
                public void actionFinish(boolean success, List<CarpoolOrderBean> data, HttpResponse response) {
                    if (orderListResult != null) {
                        orderListResult.actionFinish(success, data, response);
                    }
                }
            });
        } else {
            CarpoolManager.getInstance().queryCurrentUserOrderAsDriverOnGoing(this, new AbstractManager.INetworkDataListener< List<CarpoolOrderBean> >() {
                @Override
                public void actionFinish(boolean success, List<CarpoolOrderBean> data, HttpResponse response) {
                    if (orderListResult != null) {
                        orderListResult.actionFinish(success, data, response);
                    }
                }
            });
        }

    }

    /**
     * Fetches the users for demands and for orders in parallel and counts both replies from 2.
     * finishCallback runs once both have replied, whether or not either succeeded, so a failed
     * lookup leaves rows without user data instead of blocking the screen. Null data is skipped,
     * and existing entries are kept.
     */
    public void refreshUsers(final Runnable finishCallback) {

        final ValueBean<Integer> requestCount = new ValueBean<Integer>(2);

        CarpoolManager.fetchUsersInDemands(this, demands, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
            @Override
            public void actionFinish(boolean success, final Map<Long, UserInfoBean> data, HttpResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCount.setValue(requestCount.getValue() - 1);

                        if (data != null) {
                            users.putAll(data);
                        }

                        if (requestCount.getValue() == 0) {
                            if (finishCallback != null) {
                                finishCallback.run();
                            }
                        }

                    }
                });
            };
        });


        CarpoolManager.fetchUsersInOrders(this, orders, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {
            @Override
            public void actionFinish(boolean success, final Map<Long, UserInfoBean> data, HttpResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCount.setValue(requestCount.getValue() - 1);

                        if (data != null) {
                            users.putAll(data);
                        }

                        if (requestCount.getValue() == 0) {
                            if (finishCallback != null) {
                                finishCallback.run();
                            }
                        }

                    }
                });
            };
        });

    }

    /**
     * Sends one query per demand. Each success stores an addon and rebuilds the whole list, so n
     * demands can cause up to n rebuilds. A failed query stores nothing and keeps any earlier
     * addon for that demand.
     */
    private void refreshDemandCountDownTime() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (demands != null && demands.size() > 0) {
                    // Iterates whatever list demands points to when this runnable runs on the UI
                    // thread.
                    for (final CarpoolDemandBean demand : demands) {

                        CarpoolManager.getInstance().queryDemandCountDownTime(getActivity(), demand.getDemandId(), new AbstractManager.INetworkDataListener<Map<String, String>>() {
                            @Override
                            public void actionFinish(boolean success, final Map<String, String> data, HttpResponse response) {
                                if (success) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A missing or unparsable key falls back to 0.
                                            // Example: no "driverCount" gives 0, and getView then
                                            // shows the "--" driver text.
                                            long totalDriverCount = DataUtil.parseLongFromString(data.get("driverCount"), 0);
                                            long totalTime = DataUtil.parseLongFromString(data.get("sumTime"), 0);
                                            long leftTime =DataUtil.parseLongFromString(data.get("countDown"), 0);

                                            DemandAddon addon = new DemandAddon();
                                            addon.driverCount = totalDriverCount;
                                            addon.demandTotalTime = totalTime;
                                            addon.demandLeftTime = leftTime;
                                            demandAddons.put(demand.getDemandId(), addon);

                                            reloadUi();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Lets ViewAdapater report row taps without knowing which screens they open.
     */
    interface IViewAdapterEventListener {
        void onDemandClicked(CarpoolDemandBean demand);
        void onOrderClicked(CarpoolOrderBean orderBean);
    }

    /**
     * Every row inflates one layout that holds both a demand section and an order section; getView
     * shows the one matching the row's data.
     */
    class ViewAdapater extends BaseAdapter {

        private List<ItemData> itemDatas;

        private IViewAdapterEventListener eventListener;

        public void setItemDatas(List<ItemData> itemDatas) {
            this.itemDatas = itemDatas;
        }

        public void setEventListener(IViewAdapterEventListener eventListener) {
            this.eventListener = eventListener;
        }

        @Override
        public int getCount() {
            // Before the first reloadUi, itemDatas is null and the list is empty; getItem is only
            // reached for positions below this count.
            return itemDatas != null ? itemDatas.size() : 0;
        }

        @Override
        public ItemData getItem(int i) {
            return itemDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {

            // Recycled views keep their old content, which is why both sections are hidden first
            // and each branch sets every field it shows.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_order, viewGroup, false);
            }

            View demandView = view.findViewById(R.id.demand);
            View orderView = view.findViewById(R.id.order);

            demandView.setVisibility(View.GONE);
            orderView.setVisibility(View.GONE);

            final ItemData itemData = getItem(i);

            if (itemData.demand != null) {
                demandView.setVisibility(View.VISIBLE);

                // The divider shows only under the last row. Example: with 3 rows it is visible
                // only at i == 2.
                demandView.findViewById(R.id.bottomDivider).setVisibility(i == getCount() - 1 ? View.VISIBLE : View.GONE);

                // The listener is set again on each bind so it captures this position's itemData,
                // not the one the recycled view held before.
                demandView.findViewById(R.id.demandContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) {
                            eventListener.onDemandClicked(itemData.demand);
                        }
                    }
                });

                DemandProgressView demandProgressView = ((DemandProgressView) demandView.findViewById(R.id.demandProgressView));
                TextView driverCountTextView = (TextView)demandView.findViewById(R.id.driverCount);
                TextView demandLeftTime = (TextView)demandView.findViewById(R.id.leftTime);

                DemandAddon demandAddon = itemData.demandAddon;
                // With an addon, the progress view animates from the total and remaining times.
                // Without one, any animation left on a recycled view is stopped and placeholders
                // are shown.
                if (demandAddon != null) {
                    demandProgressView.setStrokeWidth(ViewUtil.dipToPx(viewGroup.getContext(), 3));
                    demandProgressView.startAnimation(demandAddon.demandTotalTime, demandAddon.demandLeftTime, Color.rgb(17, 170, 68), Color.rgb(221, 221, 221));

                    driverCountTextView.setText(demandAddon.driverCount > 0 ? (demandAddon.driverCount + "位车主") : "--位车主");
                    // Remaining time is shown as the number returned by
                    // DataUtil.leftTimeInMillsToMinutes.
                    demandLeftTime.setText("" + DataUtil.leftTimeInMillsToMinutes(demandAddon.demandLeftTime));

                } else {
                    demandProgressView.stopAnimation();


                    driverCountTextView.setText("--位车主");
                    demandLeftTime.setText("--");
                }


                TextView fromAddressTextView = (TextView)demandView.findViewById(R.id.fromAddress);
                TextView toAddressTextView = (TextView)demandView.findViewById(R.id.toAddress);
                TextView timeTextView = (TextView)demandView.findViewById(R.id.time);
                TextView costTextView = (TextView)demandView.findViewById(R.id.cost);

                // A null address leaves the text empty.
                fromAddressTextView.setText(itemData.demand.getFromAddress() != null ? itemData.demand.getFromAddress().getFixedName() : null);
                toAddressTextView.setText(itemData.demand.getToAddress() != null ? itemData.demand.getToAddress().getFixedName() : null);
                timeTextView.setText(TextUtil.formatCarpoolTime(viewGroup.getContext(), itemData.demand.getLeaveTime(), itemData.demand.getType()));
                costTextView.setText("" + itemData.demand.getCost());

            } else if(itemData.order != null) {
                orderView.setVisibility(View.VISIBLE);

                orderView.findViewById(R.id.bottomDivider).setVisibility(i == getCount() - 1 ? View.VISIBLE : View.GONE);

                orderView.findViewById(R.id.orderContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) {
                            eventListener.onOrderClicked(itemData.order);
                        }
                    }
                });

                LazyLoadingImageView avatar = (LazyLoadingImageView)orderView.findViewById(R.id.avatar);
                TextView nameTextView = (TextView)orderView.findViewById(R.id.name);
                TextView addressTextView = (TextView)orderView.findViewById(R.id.address);

                // itemData.user is null when the user lookup failed or returned no entry, so name
                // and zone then show empty.
                ViewUtil.prepareUserIcon(avatar, itemData.user);
                nameTextView.setText(itemData.user != null ? itemData.user.getNickName() : null);
                addressTextView.setText(itemData.user != null ? itemData.user.getZoneName() : null);

                TextView fromAddressTextView = (TextView)orderView.findViewById(R.id.fromAddress);
                TextView toAddressTextView = (TextView)orderView.findViewById(R.id.toAddress);
                TextView timeTextView = (TextView)orderView.findViewById(R.id.time);
                TextView costTextView = (TextView)orderView.findViewById(R.id.cost);
                TextView statusTextView = (TextView)orderView.findViewById(R.id.status);

                fromAddressTextView.setText(itemData.order.getFromAddress() != null ? itemData.order.getFromAddress().getFixedName() : null);
                toAddressTextView.setText(itemData.order.getToAddress() != null ? itemData.order.getToAddress().getFixedName() : null);
                timeTextView.setText(TextUtil.formatCarpoolTime(viewGroup.getContext(), itemData.order.getLeaveTime(), itemData.order.getType()));
                costTextView.setText("" + itemData.order.getCost());

                // Cleared first so a recycled row doesn't keep the previous order's status; a
                // state code outside the four handled leaves it blank.
                statusTextView.setText(null);
                String orderState = itemData.order.getOrderState();
                if (orderState != null) {

                    //0: 等待确认，-1：已取消，1：等待支付，2：上车、拼车中或已结束
                    if (orderState.equals("0")) {
                        statusTextView.setText("等待确认");
                        statusTextView.setTextColor(Color.rgb(255, 102, 0));
                    } else if (orderState.equals("-1")) {

                        statusTextView.setText("已取消");
                        statusTextView.setTextColor(Color.rgb(224, 58, 61));

                    } else if (orderState.equals("1")) {
                        // The same state shows a different prompt depending on whether the current
                        // user is this order's passenger.
                        String status = CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order) ? "去支付" : "等待支付";
                        statusTextView.setText(status);
                        statusTextView.setTextColor(Color.rgb(255, 102, 0));

                    } else if (orderState.equals("2")) {
                        // State 2 splits on the boarding flags. Neither got on nor got off means
                        // waiting to board, got on but not off means riding, and got off falls to
                        // the rating check below.
                        if (!itemData.order.isGotOn() && !itemData.order.isGotOff()) {
                            String status = CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order) ? "准备上车" : "等待乘客上车";
                            statusTextView.setText(status);
                            statusTextView.setTextColor(Color.rgb(255, 102, 0));

                        } else if (!itemData.order.isGotOff()) {
                            statusTextView.setText("正在拼车");
                            statusTextView.setTextColor(Color.rgb(255, 102, 0));

                        } else {

                            // After drop-off, the passenger's view checks the passenger-rate flag
                            // and the driver's view checks the driver-rate flag. It shows green
                            // success once rated, otherwise an orange prompt to rate.
                            if (CarpoolManager.isCurrentUserAsPassengerInOrder(itemData.order)) {
                                if (CarpoolManager.isCarpoolOrderPassengerRate(itemData.order)) {
                                    statusTextView.setText("拼车成功");
                                    statusTextView.setTextColor(Color.rgb(17, 170, 68));

                                } else {
                                    statusTextView.setText("评价车主");
                                    statusTextView.setTextColor(Color.rgb(255, 102, 0));
                                }
                            } else {
                                if (CarpoolManager.isCarpoolOrderDriverRate(itemData.order)) {
                                    statusTextView.setText("拼车成功");
                                    statusTextView.setTextColor(Color.rgb(17, 170, 68));

                                } else {
                                    statusTextView.setText("评价乘客");
                                    statusTextView.setTextColor(Color.rgb(255, 102, 0));
                                }

                            }

                        }
                    }

                }

            }

            return view;
        }

    }

    /**
     * Called by NotificationCenter on a thread this class doesn't control, so the refresh is
     * posted to the UI thread; other notification names are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {

        if (o instanceof NotificationCenter.INotification) {
            NotificationCenter.INotification notification = (NotificationCenter.INotification) o;
            if ("NOTIFICATION_CARPOOL_ORDER_UPDATE".equals(notification.getName())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }

    }

    /**
     * reloadUi sets either demand (with its addon) or order; getView checks demand first. user is
     * set for both kinds, but only order rows display it.
     */
    class ItemData {
        private CarpoolDemandBean demand;
        private CarpoolOrderBean order;
        private UserInfoBean user;
        private DemandAddon demandAddon;
    }

    /**
     * Values parsed from a demand's countdown reply, each 0 when its key is missing.
     */
    class DemandAddon {

        private long demandTotalTime;
        private long demandLeftTime;
        private long driverCount;

    }
}
