/*
 * Inflates the pull_refresh_header layout into itself and lets its owner set the header's height
 * directly. onMeasure forces the measured height to realHeight, so a new height shows only once
 * the caller also calls requestLayout, as PullRefreshListView does after each setRealHeight. Each
 * setRealHeight also re-reads thresholdHeight from the inflated container and passes the new
 * height to the listener.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetix.tonglou.R;

public class PullRefreshHeader extends LinearLayout {
	
	public static interface IHeaderHeightChangeListener {
		public void onHeightChange(int height);
	}
	
	private View refreshViewContainer;

	private LayoutInflater inflater;

	int thresholdHeight;
	int realHeight;
	
	private IHeaderHeightChangeListener headerHeightChangeListener;
	
	public PullRefreshHeader(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout refreshView = (LinearLayout) inflater.inflate(
				R.layout.pull_refresh_header, this, false);
		refreshViewContainer = refreshView.findViewById(R.id.pull_refresh_header);
		this.addView(refreshView);
	}
	
	public int getThresholdHeight() {
		return thresholdHeight;
	}

	/**
	 * thresholdHeight is re-read on every call, so it stays 0 until the inflated container has
	 * been laid out, and the listener is told before any relayout happens.
	 */
	void setRealHeight(int realHeight) {
		this.thresholdHeight = refreshViewContainer.getHeight();
		this.realHeight = realHeight;
		if (headerHeightChangeListener != null) {
			headerHeightChangeListener.onHeightChange(realHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height request is replaced by exactly realHeight, so at realHeight 0 the
		// header takes no vertical space.
		heightMeasureSpec = MeasureSpec
				.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setHeaderHeightChangeListener(IHeaderHeightChangeListener headerHeightChangeListener) {
		this.headerHeightChangeListener = headerHeightChangeListener;
	}
	
}
