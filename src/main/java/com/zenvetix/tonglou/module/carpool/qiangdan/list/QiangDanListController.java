/*
 * Shows one list of carpool demands for a chosen trip type (Work, Home or Nearby) and handles
 * pull-to-refresh, paged loading and item clicks for it. A refresh first fetches the full list of
 * matching demand ids into demandIds, then loadMore requests the demand details in pages of
 * PageCount and appends them to demands, and reloadData fetches the users behind those demands
 * before handing both to the adapter. demands always holds a prefix of demandIds, so its size is
 * the offset of the next page. isSendingInitRequest and that offset together let late page
 * responses from an older refresh be dropped. The hosting screen supplies loading indicators and
 * click handling through the event listener.
 */
package com.zenvetix.tonglou.module.carpool.qiangdan.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.location.LocationService;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.LoadMoreUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QiangDanListController {
    /**
     * Page size used both for the load-more trigger and for how many ids loadMore requests at
     * once.
     */
    private static final int PageCount = 5;
    private IQiangDanListControllerEventListener eventListener;

    /**
     * Only Work and Home pass their string value to the server query; Nearby uses a separate query
     * keyed by location.
     */
    public enum QiangDanType {
        Work("WORK"), Home("HOME"), Nearby("nearby");
        private QiangDanType(String type) {
            this.type = type;
        }

        public String stringValue() {
            return type;
        }

        private String type;
    }

    /**
     * Replaced on every getView call, even when the view is reused, so the next refresh uses the
     * latest type.
     */
    private QiangDanType qiangDanType;
    private View view;
    private ViewAdapter viewAdapter = new ViewAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Full ordered id list from the last successful refresh; demands is filled from it page by
     * page.
     */
    private List<Long> demandIds = new ArrayList<Long>();
    private List<CarpoolDemandBean> demands = new ArrayList<CarpoolDemandBean>();
    /**
     * True from the start of initRequest until its id query returns, so loadMore responses
     * arriving in between are ignored.
     */
    private boolean isSendingInitRequest;

    /**
     * The view is inflated and wired only once per controller; later calls return the same
     * instance, so a pager can ask for it repeatedly.
     */
    public View getView(Context context, ViewGroup container, QiangDanType qiangdanTripType) {
        this.qiangDanType = qiangdanTripType;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_common_listview_with_swipe_refresh, container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // When the list reaches its end, LoadMoreUtil asks for the next page and gets a callback
        // that loadMore answers with whether more ids remain.
        LoadMoreUtil.setListViewSupportLoadMore(listView, PageCount, new LoadMoreUtil.ILoadMoreListener() {

            @Override
            public void onStartLoadMore(ListView view, AbstractManager.INetworkDataListener<Boolean> result) {
                loadMore(result);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks only arrive for rows the adapter reports as enabled, so only demands with
                // status "1" reach the listener.
                CarpoolDemandBean demand = (CarpoolDemandBean) parent.getItemAtPosition(position);
                if (eventListener != null) {
                    eventListener.onItemClicked(demand);
                }
            }
        });
        listView.setAdapter(viewAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swpitRefresh);
        // The refresh layout is optional; every use of it below is null-checked so the same code
        // works with a plain list layout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    initRequest();
                }
            });
            swipeRefreshLayout.setColorSchemeColors(Color.rgb(0x11, 0xAA, 0x44), Color.rgb(0x62, 0xA5, 0xE9), Color.rgb(0xAA, 0xAA, 0xAA), Color.rgb(0xFF, 0xAA, 0x11));
        }
    }

    public void setEventListener(IQiangDanListControllerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Resets the placeholder text on each call, then shows or hides the empty-result block.
     */
    private void setNoResultViewVisibility(boolean visibility) {
        ((TextView) view.findViewById(R.id.no_result_textview)).setText("暂无预约");
        view.findViewById(R.id.no_result).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the users behind the loaded demands; the adapter is updated inside view.post so the
     * change lands on the UI thread whatever thread the callback runs on.
     */
    private void reloadData() {

        CarpoolManager.fetchUsersInDemands(view.getContext(), demands, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

            @Override
            public void actionFinish(boolean result, final Map<Long, UserInfoBean> data, HttpResponse response) {
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        // The whole demands list is passed, so the adapter is rebuilt from scratch
                        // on each page rather than appended to.
                        viewAdapter.reloadData(demands, data);
                    }
                });

            }
        });

    }

    private void showLoading() {
        if (eventListener != null) {
            eventListener.showLoading();
        }
    }

    private void hideLoading() {
        if (eventListener != null) {
            eventListener.hideLoading();
        }
    }

    /**
     * Does nothing until getView has created the view, because initRequest needs it for its
     * context and posting.
     */
    public void refresh() {
        if (view != null) {
            initRequest();
        }
    }

    /**
     * Restarts the list: fetches the full id list for the current type, clears loaded demands and
     * loads the first page.
     */
    private void initRequest() {
        isSendingInitRequest = true;
        // Hides any earlier empty message while the new request runs; reloadData shows it again if
        // the result is empty.
        view.post(new Runnable() {

            @Override
            public void run() {
                setNoResultViewVisibility(false);
            }
        });
        if (qiangDanType == QiangDanType.Home || qiangDanType == QiangDanType.Work) {
            // The central loading indicator is skipped during a pull-to-refresh so only one
            // spinner is shown.
            if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                showLoading();
            }
            CarpoolManager.getInstance().queryMatchedDemandIds(view.getContext(), qiangDanType.stringValue(), new AbstractManager.INetworkDataListener<List<Long>>() {

                @Override
                public void actionFinish(final boolean result, final List<Long> data, final HttpResponse response) {
                    ((Activity) view.getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            isSendingInitRequest = false;
                            if (result) {
                                // Ids and demands are reset together so the first page starts at
                                // index 0 and any older page response fails the index check in
                                // loadMore.
                                demandIds.clear();
                                demandIds.addAll(data);
                                demands.clear();
                                loadMore(new AbstractManager.INetworkDataListener<Boolean>() {

                                    @Override
                                    public void actionFinish(boolean result, Boolean data, HttpResponse response) {
                                        // The first page's callback only hides loading; the list
                                        // itself is updated inside loadMore.
                                        hideLoading();
                                    }
                                });

                            } else {
                                hideLoading();
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                ViewUtil.showNetworkError((Activity) view.getContext(), response, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing retry in the error dialog runs the whole
                                        // refresh again.
                                        initRequest();
                                    }
                                }, null);
                            }
                        }
                    });
                }

            });
        }
        else if (qiangDanType == QiangDanType.Nearby) {
            // Without location enabled no query is sent; the flag is cleared at once so later
            // pages are not discarded.
            if (!LocationService.isLocationEnabled(view.getContext())) {
                isSendingInitRequest = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                ViewUtil.showLocationDisabled((Activity) view.getContext());
            }
            else {
                if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                    showLoading();
                }
                CarpoolManager.getInstance().queryNearbyDemandIds(view.getContext(), new AbstractManager.INetworkDataListener<List<Long>>() {

                    @Override
                    public void actionFinish(final boolean result, final List<Long> data, final HttpResponse response) {
                        ((Activity) view.getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                isSendingInitRequest = false;
                                if (result) {
                                    demandIds.clear();
                                    demandIds.addAll(data);
                                    demands.clear();
                                    loadMore(new AbstractManager.INetworkDataListener<Boolean>() {

                                        @Override
                                        public void actionFinish(boolean result, Boolean data, HttpResponse response) {
                                            hideLoading();
                                        }
                                    });
                                } else {
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    hideLoading();
                                    ViewUtil.showNetworkError((Activity) view.getContext(), response, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            initRequest();
                                        }
                                    }, null);
                                }
                            }
                        });

                    }

                });
            }
        }
    }

    /**
     * Requests the next page of demand details starting at demands.size() and reports through
     * hasMoreCallback whether ids remain. Example: 12 ids with 10 loaded gives index 10, left 2,
     * count 2, so ids 10 and 11 are requested and hasMore becomes false once they are added.
     */
    private void loadMore(final AbstractManager.INetworkDataListener<Boolean> hasMoreCallback) {
        // Coordinates stay 0 unless the list is Nearby and a last known location exists.
        double lat = 0;
        double lon = 0;
        Location lastLocation = LocationManager.getInstance().getLastAvaiableLocation();
        if (lastLocation != null && qiangDanType == QiangDanType.Nearby) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
        }

        // Kept as the page offset and also compared on response to detect that the list changed
        // while the request was pending.
        final int index = demands.size();
        int left = demandIds.size() - demands.size();
        final int count = left < PageCount ? left : PageCount;
        List<Long> requestIds = demandIds.subList(index, index + count);
        // Nothing left to request (including an empty id list): finish immediately, reporting no
        // more pages, and still reload so an empty list shows the empty-result view.
        if (requestIds.size() == 0) {
            hideLoading();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            reloadData();
            if (hasMoreCallback != null) {
                hasMoreCallback.actionFinish(true, false, null);
            }
        } else {
            if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                showLoading();
            }
            CarpoolManager.getInstance().queryDemands(view.getContext(), requestIds, lat, lon, new AbstractManager.INetworkDataListener<List<CarpoolDemandBean>>() {

                @Override
                public void actionFinish(final boolean result, final List<CarpoolDemandBean> data, final HttpResponse response) {
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            // Ignore stale pages: only apply if no reload started and the list did not change meanwhile
                            if (!isSendingInitRequest && index == demands.size()) {
                                hideLoading();
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (result) {
                                    // Appending keeps demands aligned with the start of demandIds,
                                    // which the next index depends on.
                                    demands.addAll(data);
                                    reloadData();
                                } else {
                                    ViewUtil.showNetworkErrorMessage((Activity) view.getContext(), response);
                                }

                                if (hasMoreCallback != null) {
                                    // A failed page leaves demands unchanged, so more is still
                                    // reported and the same page can be requested again.
                                    hasMoreCallback.actionFinish(result, demandIds.size() > demands.size() ? true : false, response);
                                }
                            } else {
                                // Stale response: nothing is added, but the load-more caller is
                                // still answered so it does not stay waiting.
                                if (hasMoreCallback != null) {
                                    hasMoreCallback.actionFinish(result, demandIds.size() > demands.size(), response);
                                }
                            }
                        }
                    });

                }

            });
        }

    }

    /**
     * Implemented by the hosting screen to show and hide its loading indicator and to open a
     * tapped demand.
     */
    interface IQiangDanListControllerEventListener {
        void showLoading();

        void hideLoading();

        void onItemClicked(CarpoolDemandBean demand);
    }

    /**
     * Holds its own copy of the rows and a user map keyed by user id, filled by reloadData.
     */
    class ViewAdapter extends BaseAdapter {
        private List<CarpoolDemandBean> demandBeans = new ArrayList<CarpoolDemandBean>();
        private Map<Long, UserInfoBean> users = new HashMap<Long, UserInfoBean>();

        /**
         * Rows are replaced each time but users are merged with putAll, so users from earlier
         * pages stay available; the empty view follows the size of the list passed in.
         */
        public void reloadData(List<CarpoolDemandBean> demandBeans, Map<Long, UserInfoBean> users) {
            this.demandBeans.clear();
            if (demandBeans != null) {
                this.demandBeans.addAll(demandBeans);
            }
            if (users != null) {
                this.users.putAll(users);
            }
            setNoResultViewVisibility(demandBeans.size() == 0);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return demandBeans == null ? 0 : demandBeans.size();
        }

        @Override
        public CarpoolDemandBean getItem(int position) {
            return demandBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getDemandId();
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose status is not "1" are disabled, so the list does not deliver clicks for
            // them.
            return "1".equalsIgnoreCase(getItem(position).getDemandStatus());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewGroup view = null;
            // Recycles convertView when given; every field below is set on each call so recycled
            // rows show nothing stale.
            if (convertView != null) {
                view = (ViewGroup) convertView;
            } else {
                view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_qiangdan, viewGroup, false);
            }
            View bottomDivider = view.findViewById(R.id.bottom_divider);
            // Only the last row shows its bottom divider.
            bottomDivider.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            LazyLoadingImageView avatar = (LazyLoadingImageView) view.findViewById(R.id.avatar);
            ImageView verifyIconImageView = (ImageView) view.findViewById(R.id.verifyIcon);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            TextView addressTextView = (TextView) view.findViewById(R.id.address);
            TextView fromAddressTextView = (TextView) view.findViewById(R.id.fromAddress);
            TextView fromAddressDistanceTextView = (TextView) view.findViewById(R.id.fromAddressDistance);
            TextView toAddressTextView = (TextView) view.findViewById(R.id.toAddress);
            TextView toAddressDistanceTextView = (TextView) view.findViewById(R.id.toAddressDistance);
            TextView timeTextView = (TextView) view.findViewById(R.id.time);
            TextView costTextView = (TextView) view.findViewById(R.id.cost);
            TextView totalMileTextView = (TextView) view.findViewById(R.id.total_mile);
            TextView additionalTextView = (TextView) view.findViewById(R.id.additional_money);

            CarpoolDemandBean demand = getItem(position);
            // Enables or greys out every child of the row to match the same status rule as
            // isEnabled.
            setItemStatus(view, "1".equalsIgnoreCase(demand.getDemandStatus()));

            // The user may be missing from the map until fetchUsersInDemands returns; name and
            // zone are then set to null.
            UserInfoBean user = users.get(demand.getUserId());
            ViewUtil.prepareUserIcon(avatar, user);
            ViewUtil.prepareUserVerifiedImageView(verifyIconImageView, user);
            // The verified icon is prepared and then always hidden.
            verifyIconImageView.setVisibility(View.INVISIBLE);
            nameTextView.setText(user != null ? user.getNickName() : null);
            addressTextView.setText(user != null ? user.getZoneName() : null);

            fromAddressTextView.setText(demand.getFromAddress() != null ? demand.getFromAddress().getFixedName() : null);
            toAddressTextView.setText(demand.getToAddress() != null ? demand.getToAddress().getFixedName() : null);
            timeTextView.setText(TextUtil.formatCarpoolTime(view.getContext(), demand.getLeaveTime(), demand.getType()) + "出发");
            costTextView.setText(demand.getCost() + "元");
            // A zero subsidy hides both the subsidy text and its background.
            if (demand.getDriverSubsidy() == 0.0) {
                view.findViewById(R.id.additional_money_bg).setVisibility(View.GONE);
                additionalTextView.setVisibility(View.GONE);
            }
            else {
                additionalTextView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.additional_money_bg).setVisibility(View.VISIBLE);
                additionalTextView.setText("可另获补贴" + demand.getDriverSubsidy() + "元");
            }

            // Truncated to a whole number for the range checks only; the displayed values are
            // recomputed from the raw distance.
            float fromDistance = (long) demand.getFromDistance();
            // Converts to kilometres with one decimal by truncation: 12345 gives 123450, then 123,
            // then 12.3.
            float toDistance = (long) (demand.getToDistance() * 10) / 1000 / 10f;
            // Fallback text for a negative distance, which none of the ranges below replaces.
            fromAddressDistanceTextView.setText(fromDistance + "");

            if (fromDistance >= 0 && fromDistance < 100) {
                fromAddressDistanceTextView.setText(R.string.carpool_qiangdan_list_realnear);
            }

            // Metres with one decimal, e.g. 345.67 shows as 345.6.
            if (fromDistance >= 100d && fromDistance <= 1000) {
                float fromDistance_level_1 = (long) (demand.getFromDistance() * 10) / 10f;
                fromAddressDistanceTextView.setText("距我" + fromDistance_level_1 + "米");
            }

            // Kilometres with one decimal, e.g. 2345.6 becomes 23456, then 23 by integer division,
            // then 2.3.
            if (fromDistance > 1000d) {
                float fromDistance_level_2 = (long) (demand.getFromDistance() * 10) / 1000 / 10f;
                fromAddressDistanceTextView.setText("距我" + fromDistance_level_2 + "公里");
            }

            // Checked last so it overrides the kilometre text beyond 99000.
            if (fromDistance > 99000) {
                fromAddressDistanceTextView.setText(R.string.carpool_qiangdan_list_realfar);

            }
            totalMileTextView.setText("| 总里程" + toDistance + "公里");

            toAddressDistanceTextView.setVisibility(View.INVISIBLE);

            return view;
        }

    }

    /**
     * Recurses through nested groups so every descendant view gets the same enabled state.
     */
    private void setItemStatus(ViewGroup viewGroup, boolean enable) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                setItemStatus((ViewGroup) child, enable);
            }
        }
    }
}
