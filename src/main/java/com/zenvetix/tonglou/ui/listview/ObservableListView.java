/*
 * Reports a scroll position for a ListView built from item heights: each scroll change caches the
 * height of the first visible item by position, then adds the cached heights above it to how far
 * that item sits above the top. The listener gets this value as t and the previous one as oldt;
 * with no children it gets the raw values.
 */
package com.zenvetix.tonglou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class ObservableListView extends ListView
{
	private IObservableListViewListener eventListener;
	private Map<Integer, Integer> itemHeightCache;
	private int lastScrollY;
	
	public ObservableListView(Context context)
	{
		super(context);
		itemHeightCache = new HashMap<Integer, Integer>();
	}
	
	public ObservableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		itemHeightCache = new HashMap<Integer, Integer>();
	}
	
	public ObservableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		itemHeightCache = new HashMap<Integer, Integer>();
	}
	
	public void setScrollEventListener(IObservableListViewListener listener)
	{
		eventListener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		IObservableListViewListener listener = eventListener;
		if(this.getChildCount() > 0)
		{
			int firstVisibleItemPosition = this.getFirstVisiblePosition();
			View view = this.getChildAt(0);
			// Only items seen as first visible get a height; positions never cached count as 0 in
			// the sum.
			itemHeightCache.put(firstVisibleItemPosition, view.getHeight());
			
			int newY = caculatePosition(firstVisibleItemPosition, view.getTop() - t);
			
			if(listener != null)
			{
				listener.onScrollChanged(l, newY, oldl, lastScrollY);
			}
			
			lastScrollY = newY;
		}
		else
		{
			if(listener != null)
				listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	// Sums the cached heights of the items above the first visible one to get the scroll offset
	private int caculatePosition(int firstVisibleItemPosition, int lastPosition)
	{
		int totalHeight = 0;
		for(int i=0; i<firstVisibleItemPosition; i++)
		{
			Integer value = itemHeightCache.get(i);
			totalHeight = totalHeight + ((value == null) ? 0 : value);
		}
		
		// Equals totalHeight minus lastPosition; e.g. two cached items of 100 above and a first
		// child at top -30 with t 0 give 230.
		return -(-totalHeight + lastPosition);
	}
	
	public interface IObservableListViewListener
	{
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
