/*
 * Two-tab screen listing carpool demands for work and home trips, each page backed by its own list
 * controller. A two-page ViewPager takes each page's view from its controller and refreshes it
 * when the page is created. An indicator view slides under the tabs during swipes, and tab taps
 * and page changes keep the two tab views' selected states in step. Both controllers share the
 * action bar loading indicator and open the same detail screen on click.
 */
package com.zenvetix.tonglou.module.carpool.qiangdan.list;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

public class QiangDanWorkAndHomeActivity extends CommonActivity {

    private View indicatorView;
    /**
     * Each controller keeps its own view and data, so switching pages does not mix the two lists.
     */
    private QiangDanListController workController = new QiangDanListController();
    private QiangDanListController homeController = new QiangDanListController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiangdan_home_and_office);
        indicatorView = findViewById(R.id.pager_indicate);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            // Position 0 is Work and any other position is Home; the controller returns its cached
            // view if it has one, and the page is refreshed each time it is created.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position == 0) {
                    view = workController.getView(getActivity(), container, QiangDanListController.QiangDanType.Work);
                    workController.refresh();
                } else {
                    view = homeController.getView(getActivity(), container, QiangDanListController.QiangDanType.Home);
                    homeController.refresh();
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the controller keeps it and reuses it when the page is
                // created again.
                container.removeView((View) object);
            };
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                float viewWidth = indicatorView.getWidth();
                // Before layout the indicator has no width, so half the screen width is used,
                // matching two equal tabs.
                if (viewWidth == 0) {
                    viewWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() >> 1;
                }
                // Position 0 puts the indicator at 0 and position 1 shifts it by one tab width.
                float translateX = position * viewWidth;
                indicatorView.setTranslationX(translateX);
                if (position == 0) {
                    findViewById(R.id.tabWork).setSelected(true);
                    findViewById(R.id.tabHome).setSelected(false);
                } else {
                    findViewById(R.id.tabWork).setSelected(false);
                    findViewById(R.id.tabHome).setSelected(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator continuously with the swipe; halfway from page 0 to 1 gives
                // an offset of 0.5 tab widths.
                indicatorView.setTranslationX((position + positionOffset) * indicatorView.getWidth());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Both listeners route loading to the same action bar indicator, so either list loading
        // toggles it.
        workController.setEventListener(new QiangDanListController.IQiangDanListControllerEventListener() {

            @Override
            public void showLoading() {
                showActionbarLoading();
            }

            @Override
            public void hideLoading() {
                hideActionbarLoading();
            }

            @Override
            public void onItemClicked(CarpoolDemandBean demand) {
                FlowUtil.startQiangDanDetail(getActivity(), demand);
            }
        });
        homeController.setEventListener(new QiangDanListController.IQiangDanListControllerEventListener() {

            @Override
            public void showLoading() {
                showActionbarLoading();
            }

            @Override
            public void hideLoading() {
                hideActionbarLoading();
            }

            @Override
            public void onItemClicked(CarpoolDemandBean demand) {
                FlowUtil.startQiangDanDetail(getActivity(), demand);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A controller whose page view has not been created yet ignores refresh; its first load
        // then comes from instantiateItem.
        workController.refresh();
        homeController.refresh();
    }

    /**
     * Marks the tab selected immediately and scrolls with animation; onPageSelected then sets the
     * same selection and moves the indicator.
     */
    public void onWorkTapClicked(View view) {
        findViewById(R.id.tabWork).setSelected(true);
        findViewById(R.id.tabHome).setSelected(false);
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(0,true);
    }

    public void onHomeTapClicked(View view) {
        findViewById(R.id.tabWork).setSelected(false);
        findViewById(R.id.tabHome).setSelected(true);
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(1,true);
    }
}
