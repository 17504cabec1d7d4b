/*
 * Shows a swipeable first-run guide built from the layout resource ids in the
 * "extra.firstrun.res.id" int array, but only for intents with the goto.firstrun action.
 * handleIntent inflates one page per id into listViews, which FirstRunAdapter serves to the
 * ViewPager, and binds a close action on the last page only. Back is swallowed, so the guide is
 * left by tapping the last page, or its commit button if it has one. A new intent delivered to a
 * running instance rebuilds the whole guide.
 */
package com.zenvetix.tonglou.module.firstrun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FirstRunActivity extends CommonActivity {
	private int totalCount = 0;

	private ViewPager viewPager;
	private List<View> listViews;
	private PageIndicator indicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first because handleIntent reads getIntent(); without it the
		// previous intent would be handled again.
		setIntent(intent);
		handleIntent();
	}
	
	@Override
	protected void checkFirstRun() {
		// 因为本身就是 FirstRun，因此不必再处理
	}
	
	@Override
	public void onBackPressed() {
		// 在首页拦截该事件，通过屏幕的点击退出。
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private void adjustFirstRun(View firstRunView) {
	}

	/**
	 * 从 Intent 中取得参数并显示。
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		// Any other action returns before setContentView, so this method shows nothing for it.
		if (!"com.zenvetix.tonglou.action.goto.firstrun".equals(intent.getAction()))
			return; // 不支持的 Intent
		
		int[] imageResIDs = intent.getIntArrayExtra("extra.firstrun.res.id");
		totalCount = imageResIDs.length;
		
		// 从容器中读取帮助栏目
		setContentView(R.layout.first_run_viewpager);
		LayoutInflater inflater = getLayoutInflater();
		listViews = new ArrayList<View>();
		for (int i = 0; i < totalCount; i++) {
			final View firstRunView = inflater.inflate(imageResIDs[i], null);
			adjustFirstRun(firstRunView);
			listViews.add(firstRunView);
			
			// Only the last page gets a close handler, so earlier pages can only be swiped past.
			if (i == totalCount - 1) {
				View commitView = firstRunView.findViewById(R.id.commit);
				if (commitView != null) { // 如果有 Commit 按钮就给它绑定事件，不用整页都绑定，这样里面的按钮等才不会受影响
					commitView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
							// Passing 0, 0 right after finish closes the guide without an exit
							// animation.
							overridePendingTransition(0, 0);
						}
					});
				} else { // 如果没有就给整页都绑定事件
					firstRunView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(0, 0);
						}
					});
				}
			}
		}
		
		indicator = new PageIndicator(findViewById(R.id.indicator));
		indicator.setStyle(PageIndicator.PageIndicatorStyle.GREEN);
		// The count starts at 0 and is raised to totalCount only when there are at least two
		// pages. With a single page the indicator is hidden and never listens to page changes.
		indicator.setCount(0);
		indicator.setCurrentIndex(0);
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		FirstRunAdapter adapter = new FirstRunAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		if (totalCount > 1) { // 只有一张图时不显示那个指示条
			indicator.setCount(totalCount);
			viewPager.setOnPageChangeListener(indicator);
		} else {
			findViewById(R.id.indicator).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 首次运行指南的适配器。
	 * 
	 */
	private class FirstRunAdapter extends PagerAdapter {

		// 移除显示内容
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(listViews.get(position));
		}
		// 页面总数
		@Override
		public int getCount() {
			return listViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 显示内容
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}
		
	}
}
