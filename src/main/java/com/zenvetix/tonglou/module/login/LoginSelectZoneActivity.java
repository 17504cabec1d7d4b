/*
 * Registration step that shows nearby zones as swipeable pages. On creation it asks
 * LocationManager for one location. With a location it runs a zone search and passes the zones to
 * the pager adapter, which resets the page indicator and selects the first zone. Swiping selects
 * the zone on the new page and scales the pages on either side. The search button opens a zone
 * search whose result replaces the list and jumps to the chosen page. selectedZone, set by these
 * paths, decides whether confirm is enabled. Confirm stores that zone and sends the sign-up
 * request, handling success, a taken name and network failure.
 */
package com.zenvetix.tonglou.module.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.zone.SearchZoneRequest;
import com.zenvetix.tonglou.network.zone.SearchZoneResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.ui.PageIndicator;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.List;

public class LoginSelectZoneActivity extends LoginBaseActivity {

    /**
     * A page fully off-centre is drawn at 70% size and a centred page at 100%. END_ALPHA of 1.0
     * makes the alpha term (1 - rate) * 0 + 1, so alpha always stays 1.
     */
    private static final float END_SCALE = 0.7f;
    private static final float END_ALPHA = 1.0f;

    private ZonePagerAdapter adapter = null;

    /**
     * Set by page selection, by setZones (first zone or null) and by the search result; it drives
     * the confirm button's enabled state.
     */
    private ZoneBean selectedZone = null;
    private PageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select_zone);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new ZonePagerAdapter();
        viewPager.setAdapter(adapter);
        indicator = new PageIndicator(findViewById(R.id.indicator));
        indicator.setStyle(PageIndicator.PageIndicatorStyle.GREEN);
        // No zones are loaded yet, so the indicator starts empty.
        indicator.setCount(0);
        indicator.setCurrentIndex(0);

        LoginManager.getInstance().preparePhotoImageView((LazyLoadingImageView) findViewById(R.id.avatar));

        // Add ViewPager page change listener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Moves the indicator and selects the zone on the new page.
                refreshUiOnSelectIndex(position);
                Logger.logEvent("WZ_E20_REGISTER_SCROLL_ZONE_LIST", getActivity());
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // setScaleX, setScaleY and setAlpha need API 11, so the NewApi lint warning is
                // suppressed behind this runtime check.
                if (Build.VERSION.SDK_INT >= 11) {
                    // Get rate of scroll.
                    float rate = positionOffset;
                    // Any exception while scaling is printed and swallowed, so one scroll frame
                    // cannot end the activity.
                    try {
                        // Get left view.
                        View curView = adapter.getViewAtPosition(position);
                        if (curView != null) {
                            // The left page shrinks as the offset grows. At rate 0 the scale is
                            // 0.3 + 0.7 = 1.0; at rate 0.5 it is 0.5 * 0.3 + 0.7 = 0.85.
                            curView.setScaleX((1 - rate) * (1 - END_SCALE) + END_SCALE);
                            curView.setScaleY((1 - rate) * (1 - END_SCALE) + END_SCALE);
                            curView.setAlpha((1 - rate) * (1 - END_ALPHA) + END_ALPHA);
                        }

                        // Get right view.
                        int rightPos = position + 1;
                        // The right page is touched only when it is partly on screen (offset in
                        // pixels > 0) and exists in the list.
                        if (positionOffsetPixels > 0 && rightPos < adapter.getCount()) {

                            View rightView = adapter.getViewAtPosition(rightPos);
                            if (rightView != null) {
                                // The mirror of the left page: at rate 0.5 the scale is 0.85, and
                                // it reaches 1.0 as the right page settles.
                                rightView.setScaleX(rate * (1 - END_SCALE) + END_SCALE);
                                rightView.setScaleY(rate * (1 - END_SCALE) + END_SCALE);
                                rightView.setAlpha(rate * (1 - END_ALPHA) + END_ALPHA);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts the location fix and zone search that fill the pager.
        requestZones();

        NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_REGISTER_RETRY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this);
    }

    private void refreshUiOnSelectIndex(int position) {
        indicator.setCurrentIndex(position);
        // A position beyond the list keeps the previous selection.
        if (adapter.zones != null && position < adapter.zones.size()) {
            selectedZone = adapter.zones.get(position);
        }
        // Confirm is enabled only while a zone is selected.
        findViewById(R.id.confirm).setEnabled(selectedZone != null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10019 matches the request code passed in onSearchZone.
        if (requestCode == 10019) {
            if (resultCode == RESULT_OK) {
                List<ZoneBean> zones = JsonUtil.fromJsonStringToList((data.getStringExtra("zones")), ZoneBean.class);
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
                // Replacing the zones and setting the adapter again rebuilds the pages; setZones
                // also resets the indicator and selects zone 0.
                adapter.setZones(zones);
                viewPager.setAdapter(adapter);
                if (zones != null && zones.size() > 0) {
                    // Index 0 is already the first page, so only a positive index scrolls. The
                    // explicit refresh also covers index 0. For example, with 5 zones and index 3,
                    // the pager scrolls to page 3 and zones[3] becomes selected.
                    int index = data.getIntExtra("selectedIndex", 0);
                    if (index > 0) {
                        viewPager.setCurrentItem(index, true);
                    }
                    refreshUiOnSelectIndex(index);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSearchZone(View view) {
        Logger.logEvent("WZ_E20_REGISTER_ZONE_SEARCH", getActivity());
        // Passes the currently loaded zones to the search screen.
        FlowUtil.startZoneSearch(getActivity(), adapter.zones, 10019, null);
    }

    public void onConfirm(final View view) {
        if (selectedZone == null) {
            ViewUtil.showToastMessage(getActivity(), "请选择一个写字楼");
        } else {
            // 保存选中的小区
            LoginManager.getInstance().setUserZone(getActivity(), selectedZone);
            // The zone is saved before loading starts, so a retry through onConfirm saves it
            // again.
            showLoading();
            LoginManager.getInstance().sendSignUpRequest(getActivity(),
                    new AbstractManager.INetworkDataListener<ResponseBean>() {
                        @Override
                        public void actionFinish(boolean success, ResponseBean retObj, HttpResponse httpResponse) {
                            if (success) {
                                hideLoading();
                                FlowUtil.loadResource(getActivity());
                                FlowUtil.startHome(getActivity());
                            } else if (retObj != null && "4".equals(retObj.getStatus())) {
                                hideLoading();
                                ViewUtil.showAlert(getActivity(), "名字已被使用", getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationCenter.getInstance().postNotification(
                                                "NOTIFICATION_REGISTER_RETRY", getActivity());
                                    }
                                });
                            } else {
                                hideLoading();
                                ViewUtil.showNetworkError(getActivity(), httpResponse, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Retry reruns onConfirm with the same view, so the
                                        // current selection is saved and sent again.
                                        onConfirm(view);
                                    }
                                }, null);
                            }
                        }
                    });
        }
    }

    /**
     * true clears the selection and disables confirm. false selects the first zone, which needs a
     * non-empty list; setZones passes false only when the list has at least one zone.
     */
    private void setNoResultViewVisibility(boolean b) {
        if (b) {
            selectedZone = null;
            findViewById(R.id.confirm).setEnabled(false);
        } else {
            selectedZone = adapter.zones.get(0);
            findViewById(R.id.confirm).setEnabled(true);
        }
    }

    private void requestZones() {
        showLoading(false);
        // A null location hides loading and shows a retry dialog.
        LocationManager.getInstance().requestLocationOnce(new LocationManager.ILocationListener() {
            @Override
            public void onUpdateLocation(final Location location) {
                if (location != null) {
                    // Building and running the search is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SearchZoneRequest request = new SearchZoneRequest(getActivity(), null, 20, 0);
                            NetworkTask.execute(request, new IActionListener() {
                                @Override
                                public void actionFinished(HttpRequest request, HttpResponse httpResponse) {
                                    hideLoading();
                                    SearchZoneResponse response = new SearchZoneResponse(httpResponse);
                                    final List<ZoneBean> zones = response.getZones();
                                    // setZones touches views and the indicator, so the result is
                                    // applied on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null or empty result shows the retry dialog and
                                            // leaves the adapter's list unchanged.
                                            if (zones == null || zones.size() == 0) {
                                                showRequestError();
                                            } else {
                                                adapter.setZones(zones);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    hideLoading();
                    showGpsUnopen();
                }
            }
        });
    }

    /**
     * Retry reruns requestZones, which starts a fresh location fix before searching again.
     */
    private void showRequestError() {
        ViewUtil.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestZones();
            }
        }, null);
    }

    /**
     * Uses the same network error dialog as a failed search; its retry also restarts from the
     * location request.
     */
    private void showGpsUnopen() {
        ViewUtil.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestZones();
            }
        }, null);
    }

    /**
     * Keeps each live page's view by position, so the scroll listener can scale pages directly;
     * views are added when inflated and removed when destroyed.
     */
    class ZonePagerAdapter extends PagerAdapter {
        List<ZoneBean> zones;
        SparseArray<View> views = new SparseArray<View>();

        public void setZones(List<ZoneBean> zones) {
            this.zones = zones;
            this.notifyDataSetChanged();
            // The indicator is reset to the new count and to the first page on every list change.
            indicator.setCount(zones == null ? 0 : zones.size());
            indicator.setCurrentIndex(0);
            // An empty or null list clears the selection; otherwise zone 0 becomes selected.
            setNoResultViewVisibility(zones == null || zones.size() == 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh, and the view itself is returned as the page object.
            View view = View.inflate(container.getContext(), R.layout.activity_login_select_zone_item, null);
            container.addView(view);

            initView(view, position);

            views.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the entry makes getViewAtPosition return null for pages no longer on
            // screen.
            views.delete(position);
        }

        @Override
        public int getCount() {
            return zones == null ? 0 : zones.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the view itself, so identity decides the match.
            return arg0 == arg1;
        }

        public View getViewAtPosition(int position) {
            // Returns null when no page is currently instantiated at that position.
            return views.get(position);
        }

        private void initView(View view, int position) {
            // The list is non-null here, because getCount is 0 without zones and so no page is
            // requested.
            ZoneBean zoneBean = zones.get(position);
            TextView zoneNameTextView = (TextView) view.findViewById(R.id.zone_name);
            TextView zoneAddressTextView = (TextView) view.findViewById(R.id.zone_address);

            zoneNameTextView.setText(zoneBean.getName());
            zoneAddressTextView.setText(zoneBean.getAddress());
        }
    }
}
