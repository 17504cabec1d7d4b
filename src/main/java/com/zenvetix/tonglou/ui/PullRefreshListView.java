/*
 * Extends a ListView so that pulling down at the top of the list stretches a PullRefreshHeader
 * and, on release, may start a refresh. dispatchTouchEvent tracks the gesture and sizes the header
 * through setHeaderHeight. On release it starts a ScrollUpThread that collapses the header, and it
 * calls refresh when the header reached its threshold height. refresh sets STATE_LOADING and calls
 * the listener, and the owner must later call onLoadingFinished, onLoadingHistoryFinished or
 * onLoadingError to go back to idle. While the header is taller than 0, layoutChildren is skipped.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;

public class PullRefreshListView extends ListView {

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static interface OnRefreshListener {
		public void onRefresh();
	}
	/**
	 * Either STATE_IDLE or STATE_LOADING; while loading, touches bypass the pull logic entirely.
	 */
	int state;
	PullRefreshHeader headerView;
	TextView infoView;
	AlphaAnimation hideInfoAnimation;
	int touchSlop;
	private OnRefreshListener onRefreshListener;
	/**
	 * lastTouchY of Integer.MIN_VALUE means no pull anchor has been set yet; otherwise it holds
	 * the Y where the pull began.
	 */
	int currentTouchDownY, lastTouchY = Integer.MIN_VALUE;
	/**
	 * isEverShownHeader is set once the header height changes during the current gesture, and
	 * isEverHacked once the first pulling move has been shifted; ACTION_DOWN clears both.
	 */
	boolean isEverShownHeader = false;
	boolean isEverHacked = false;
	ScrollUpThread scrollUpThread;
	long lastRefreshTime;
	private boolean isDisabled = false;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public PullRefreshListView(Context context) {
		super(context);
		this.init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	
	public boolean isDisabled() {
		return this.isDisabled;
	}
	
	public void setHeaderView(PullRefreshHeader headerView) {
		this.headerView = headerView;
	}
	
	public void setInfoView(TextView infoView) {
		this.infoView = infoView;
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	private void init() {
		state = STATE_IDLE;
		// With a 1500 ms duration and AccelerateInterpolator(30f), the text stays almost opaque
		// for most of the fade and then vanishes quickly; fillAfter keeps it hidden afterwards.
		hideInfoAnimation = new AlphaAnimation(1f, 0f);
		hideInfoAnimation.setFillAfter(true);
		hideInfoAnimation.setInterpolator(new AccelerateInterpolator(30f));
		hideInfoAnimation.setDuration(1500);
		ViewConfiguration viewConfiguration = ViewConfiguration
				.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDisabled) {
			return super.dispatchTouchEvent(ev);
		}
		
		if (scrollUpThread != null) {
			if (scrollUpThread.isAlive()) {
				// Every event is swallowed until the collapse thread ends.
				return true; // The list should not be dragged at all when scrollUpThread is working.
			}
		}
		
		if (state == STATE_LOADING) {
			// Safe auto-release of the set loading state in case onLoadingFinished is never called.
			if ((System.currentTimeMillis() - lastRefreshTime) > 30000) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					state = STATE_IDLE;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		
		int currentTouchY = (int) ev.getY();
		boolean isTimeToPullDown;
		
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			isEverHacked = false;
			if (headerView != null) {
				// A pull can start only when item 0 is visible and its top sits at 0, or when the
				// list has no children.
				isTimeToPullDown = getFirstVisiblePosition() == 0 
						&& (getScrollY() <= headerView.getBottom());
				if (isTimeToPullDown && (getChildCount() == 0 || getChildAt(0).getTop() == 0)) {
					lastTouchY = currentTouchY;
				} else {
					lastTouchY = Integer.MIN_VALUE;
				}
			}
			currentTouchDownY = currentTouchY;
			isEverShownHeader = false;
			break;
			
		case MotionEvent.ACTION_UP:
			if (headerView != null) {
				int realHeight = headerView.realHeight;
				int thresholdHeight = headerView.thresholdHeight;
				// A header taller than 0 means a pull happened, so release always collapses it.
				// For example, with a threshold of 80, a height of 90 also refreshes while 60 only
				// collapses; the UP is consumed, so the list never sees it.
				if (realHeight > 0) {
					scrollUpThread = new ScrollUpThread();
					scrollUpThread.start();
					if (realHeight >= thresholdHeight) {
						refresh();
					}
					return true;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (headerView != null) {
				isTimeToPullDown = getFirstVisiblePosition() == 0 
						&& (getScrollY() <= headerView.getBottom());
				if (isTimeToPullDown && (getChildCount() == 0 || getChildAt(0).getTop() == 0)) {
					if (lastTouchY == Integer.MIN_VALUE) {
						lastTouchY = currentTouchY;
					}
					// lastTouchY stays at the anchor, so this is half the total pull plus the
					// header's current bottom; with an anchor of 100, a finger at 180 and a bottom
					// of 0, the height is 40.
					int halfDeltaY = (currentTouchY - lastTouchY + headerView.getBottom()) / 2;
					int deltaY = currentTouchY - currentTouchDownY;
					// Shift the first pulling move event so that the list itself does not scroll.
					if (!isEverHacked && deltaY > (touchSlop / 2)) {
						ev.setLocation(0, (touchSlop + currentTouchY));
						isEverHacked = true;
						setHeaderHeight(halfDeltaY);
						return super.dispatchTouchEvent(ev);
					}
					// Until the finger is touchSlop + 10 below the down point, and while the
					// header is not yet shown, the list scrolls normally.
					if (currentTouchY - currentTouchDownY < touchSlop + 10 && !isEverShownHeader) {
						return super.dispatchTouchEvent(ev);
					}
					
					setHeaderHeight(halfDeltaY);
					return true;
				}
			}
			// After the header has been shown, moves outside the pull zone are swallowed so the
			// list does not scroll.
			if (isEverShownHeader) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shrinks the header back to zero height in small steps.
	 */
	private class ScrollUpThread extends Thread {
		@Override
		public void run() {
			// Posts 16 heights, realHeight*15/16 down to 0, to the header's thread, sleeping 1, 2,
			// … 16 ms between them (about 136 ms in all); for 160 it posts 150, 140, … 0. The
			// final 0 lets layoutChildren run again.
			int realHeight = headerView.realHeight;
			int i = 15;
			int interval = 0;
			for (; i >= 0; i--) {
				interval++;
				final int newHeight = realHeight * i / 16;
				Runnable run = new Runnable() {
					public void run() {
						headerView.setRealHeight(newHeight);
						headerView.requestLayout();
					}
				};
				headerView.post(run);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setHeaderHeight(int newHeight) {
		// Negative or unchanged heights are ignored, so isEverShownHeader is set only by a real
		// change.
		if (newHeight < 0 || newHeight == headerView.realHeight) {
			return;
		}
		isEverShownHeader = true;
		headerView.setRealHeight(newHeight);
		headerView.requestLayout();
	}

	public void onLoadingFinished(final String info) {
		// The work is posted to the view's message queue, so the adapter update and the state
		// reset run on the UI thread whatever thread calls this.
		post(new Runnable() {
			public void run() {
				// Only a BaseAdapter can be notified of the data change.
				ListAdapter adapter = getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
					adapter = headerViewListAdapter.getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					BaseAdapter baseAdapter = (BaseAdapter) adapter;
					baseAdapter.notifyDataSetChanged();
				}
				invalidateViews(); // Add this statement in case the header/footer is not refreshed.
				if (infoView != null) {
					if (info != null) {
						infoView.setText(info);
					}
					infoView.startAnimation(hideInfoAnimation);
				}
				state = STATE_IDLE;
			}
		});
	}
	
	public void onLoadingHistoryFinished() {
		post(new Runnable() {
			public void run() {
				// Only a BaseAdapter can be notified of the data change.
				ListAdapter adapter = getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
					adapter = headerViewListAdapter.getWrappedAdapter();
				}
				if (adapter instanceof BaseAdapter) {
					BaseAdapter baseAdapter = (BaseAdapter) adapter;
					baseAdapter.notifyDataSetChanged();
				}
				invalidateViews(); // Add this statement in case the header/footer is not refreshed.
				state = STATE_IDLE;
			}
		});
	}
	
	/**
	 * A null info keeps infoView's current text but still fades it out.
	 */
	public void onLoadingError() { // do not show meaning info
		onLoadingFinished(null);
	}
	
	public boolean isReadyToRefresh() {
		// Both manualRefresh and refresh check this, so refreshes are at least 500 ms apart.
		return (System.currentTimeMillis() - lastRefreshTime) > 500;
	}
	
	public void manualRefresh() {
		if (isReadyToRefresh()) {
			setSelection(0); // Restore the list to its top before refreshing.
			refresh();
		}
	}
	
	private void refresh() {
		if (isReadyToRefresh()) {
			state = STATE_LOADING;
			lastRefreshTime = System.currentTimeMillis();
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
			if (infoView != null) {
				infoView.clearAnimation();
				infoView.setText(R.string.pull_refresh_info_loading);
				infoView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Children are only laid out while the pull header is absent or collapsed.
	@Override
	protected void layoutChildren() {
		// Skipping layout while the header has height keeps the items still during a pull and its
		// collapse; the thread's last height of 0 brings layout back.
		if (headerView == null || headerView.realHeight == 0) {
			super.layoutChildren();
		}
	}
	
}
