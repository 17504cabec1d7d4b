/*
 * Extends the platform sliding drawer so that touches are routed by where they land relative to an
 * action view, a child found by a resource id read from XML attributes. The two hit tests find
 * that view lazily and compare raw screen coordinates with its bounds. onInterceptTouchEvent and
 * dispatchTouchEvent combine the tests to decide whether the drawer handles a gesture, swallows
 * it, or lets the parent intercept it.
 */
package com.zenvetix.tonglou.ui.quickreply;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.zenvetix.tonglou.R;

public class QuickReplySlidingDrawer extends SlidingDrawer {

	private int actionViewId;
	private View actionView;
	private boolean isVertical;
	private int bottomOffset;

	/**
	 * Captured on ACTION_DOWN outside the content area, so later MOVE events of the same gesture
	 * are judged by the opened state at gesture start.
	 */
	private boolean isOpendWhenDispatchActionStart;

	public QuickReplySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public QuickReplySlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Each attribute is read in its own try block, so one failure leaves only that field at 0 or
	 * false; with null attrs nothing is read and isVertical stays false.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.quickReplyView, 0, 0);
			try {
				actionViewId = a.getResourceId(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			a.recycle();

			try {
				a = this.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation }, android.R.style.Widget, 0);
				// orientation value 1 is vertical, also the default
				isVertical = a.getInt(0, 1) == 1;
				a.recycle();
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			try {
				a = this.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.bottomOffset }, android.R.style.Widget, 0);
				bottomOffset = a.getDimensionPixelOffset(0, 0);
				a.recycle();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * True when there is no action view; otherwise true only for a touch strictly inside the
	 * view's on-screen rectangle.
	 */
	private boolean inTouchInActionViewArea(MotionEvent ev) {
		boolean toRet = true;

		if (actionView == null && actionViewId != 0) {
			actionView = this.findViewById(actionViewId);
		}

		if (actionView != null) {
			float touchX = ev.getRawX();
			float touchY = ev.getRawY();

			int[] viewLocation = new int[2];
			actionView.getLocationOnScreen(viewLocation);
			float viewLeft = viewLocation[0];
			float viewTop = viewLocation[1];
			float viewRight = viewLeft + actionView.getWidth();
			float viewBottom = viewTop + actionView.getHeight();

			toRet = (touchX > viewLeft && touchX < viewRight && touchY > viewTop && touchY < viewBottom);
		}

		return toRet;
	}

	/**
	 * Example: vertical and closed, action view bottom at screen y 800, bottomOffset 50: touches
	 * below y 750 count as content; when opened the line is 800. Horizontal uses x and the right
	 * edge instead.
	 */
	private boolean inTouchInContentViewArea(MotionEvent ev) {
		boolean toRet = true;

		if (actionView == null && actionViewId != 0) {
			actionView = this.findViewById(actionViewId);
		}

		if (actionView != null) {
			float touchX = ev.getRawX();
			float touchY = ev.getRawY();

			int[] viewLocation = new int[2];
			actionView.getLocationOnScreen(viewLocation);
			float viewTop = viewLocation[1];
			float viewLeft = viewLocation[0];
			float viewBottom = viewTop + actionView.getHeight();
			float viewRight = viewLeft + actionView.getWidth();

			if (this.isOpened()) {
				if (isVertical) {
					toRet = touchY > viewBottom;
				} else {
					toRet = touchX > viewRight;
				}
			} else
			{
				if (isVertical) {
					toRet = touchY > (viewBottom - bottomOffset);
				} else {
					toRet = touchX > (viewRight - bottomOffset);
				}
			}
		}

		return toRet;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean toRet = true;

		// A touch outside both areas returns true, so the drawer keeps the gesture from its
		// children.
		if (inTouchInActionViewArea(event) || inTouchInContentViewArea(event)) {
			toRet = super.onInterceptTouchEvent(event);
		}

		return toRet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean toRet = true;

		if (inTouchInContentViewArea(ev)) {
			toRet = super.dispatchTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				this.isOpendWhenDispatchActionStart = this.isOpened();
			}

			// Blocking the parent here keeps gestures on the action view inside the drawer.
			if (inTouchInActionViewArea(ev)) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			} else
			{
				if (ev.getAction() == MotionEvent.ACTION_DOWN && this.isOpendWhenDispatchActionStart) {
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else
				{
					// If the drawer was open at gesture start, MOVE is swallowed with true before
					// SlidingDrawer sees it; any other case lets the parent intercept again.
					if (ev.getAction() == MotionEvent.ACTION_MOVE && this.isOpendWhenDispatchActionStart) {
						this.getParent().requestDisallowInterceptTouchEvent(true);
						return toRet;
					} else {
						this.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}
			toRet = super.dispatchTouchEvent(ev);
		}

		return toRet;
	}
}
