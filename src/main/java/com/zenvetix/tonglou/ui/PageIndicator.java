/*
 * Controls a row of up to 14 page dots already present in a given layout and follows a ViewPager
 * as its page change listener. The constructor looks up 14 container and dot pairs by id; setCount
 * shows the first count pairs and hides the rest; setCurrentIndex clamps the index and gives the
 * selected dot and the other visible dots their backgrounds for the current style. setStyle and
 * setCount both reapply the stored index, and onPageSelected forwards the pager position.
 */
package com.zenvetix.tonglou.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvetix.tonglou.R;

public class PageIndicator implements ViewPager.OnPageChangeListener
{
	public enum PageIndicatorStyle
	{
		Light,
		Dark,
		GREEN;
	}

	/**
	 * Fixed at 14 slots; slot i holds the views with ids ending in i + 1.
	 */
	private View[] containers = new View[14];
	private View[] indicators = new View[14];
	private PageIndicatorStyle style = PageIndicatorStyle.Light;
	/**
	 * Starts at 0, so until setCount is called setCurrentIndex paints nothing.
	 */
	private int count;
	private int index;
	
	public PageIndicator(View indicatorView)
	{
		this.containers[0] = indicatorView.findViewById(R.id.slide_indicator_container_1);
		this.containers[1] = indicatorView.findViewById(R.id.slide_indicator_container_2);
		this.containers[2] = indicatorView.findViewById(R.id.slide_indicator_container_3);
		this.containers[3] = indicatorView.findViewById(R.id.slide_indicator_container_4);
		this.containers[4] = indicatorView.findViewById(R.id.slide_indicator_container_5);
		this.containers[5] = indicatorView.findViewById(R.id.slide_indicator_container_6);
		this.containers[6] = indicatorView.findViewById(R.id.slide_indicator_container_7);
		this.containers[7] = indicatorView.findViewById(R.id.slide_indicator_container_8);
		this.containers[8] = indicatorView.findViewById(R.id.slide_indicator_container_9);
		this.containers[9] = indicatorView.findViewById(R.id.slide_indicator_container_10);
		this.containers[10] = indicatorView.findViewById(R.id.slide_indicator_container_11);
		this.containers[11] = indicatorView.findViewById(R.id.slide_indicator_container_12);
		this.containers[12] = indicatorView.findViewById(R.id.slide_indicator_container_13);
		this.containers[13] = indicatorView.findViewById(R.id.slide_indicator_container_14);
		
		this.indicators[0] = indicatorView.findViewById(R.id.slide_indicator_1);
		this.indicators[1] = indicatorView.findViewById(R.id.slide_indicator_2);
		this.indicators[2] = indicatorView.findViewById(R.id.slide_indicator_3);
		this.indicators[3] = indicatorView.findViewById(R.id.slide_indicator_4);
		this.indicators[4] = indicatorView.findViewById(R.id.slide_indicator_5);
		this.indicators[5] = indicatorView.findViewById(R.id.slide_indicator_6);
		this.indicators[6] = indicatorView.findViewById(R.id.slide_indicator_7);
		this.indicators[7] = indicatorView.findViewById(R.id.slide_indicator_8);
		this.indicators[8] = indicatorView.findViewById(R.id.slide_indicator_9);
		this.indicators[9] = indicatorView.findViewById(R.id.slide_indicator_10);
		this.indicators[10] = indicatorView.findViewById(R.id.slide_indicator_11);
		this.indicators[11] = indicatorView.findViewById(R.id.slide_indicator_12);
		this.indicators[12] = indicatorView.findViewById(R.id.slide_indicator_13);
		this.indicators[13] = indicatorView.findViewById(R.id.slide_indicator_14);
	}
	
	public PageIndicatorStyle getStyle()
	{
		return style;
	}

	public void setStyle(PageIndicatorStyle style)
	{
		this.style = style;
		this.setCurrentIndex(this.index);
	}

	public void setCount(int count)
	{
		// Out-of-range counts are clamped, so 20 becomes 14 and -3 becomes 0.
		if(count < 0)
		{
			count = 0;
		}
		else if(count > this.containers.length)
		{
			count = this.containers.length;
		}
		this.count = count;
		// All 14 slots are visited so that shrinking the count hides the dots left over from a
		// larger count.
		for(int index = 0; index < this.containers.length; index++)
		{
			if(index < count)
			{
				this.containers[index].setVisibility(View.VISIBLE);
				this.indicators[index].setVisibility(View.VISIBLE);
			}
			else
			{
				this.containers[index].setVisibility(View.GONE);
				this.indicators[index].setVisibility(View.GONE);
			}
		}
		// The index is reapplied so newly shown dots get backgrounds; if the count shrank it is
		// clamped, e.g. index 5 with count 3 becomes 2.
		this.setCurrentIndex(this.index);
	}
	
	public void setCurrentIndex(int index)
	{
		if(index < 0)
		{
			index = 0;
		}
		else if(index > this.count - 1)
		{
			index = this.count - 1;
		}
		this.index = index;
		// Only visible dots are repainted, and hidden dots keep whatever background they had
		// before.
		for(int i = 0; i < this.count; i++)
		{
			switch(this.style)
			{
				case Light:
				{
					if(i == index)
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_focus_bg);
					}
					else
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_unfocus_bg);
					}
					break;
				}
				case Dark:
				{
					if(i == index)
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_focus_bg_dark);
					}
					else
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_unfocus_bg_dark);
					}
					break;
				}
				case GREEN:
				{
					if(i == index)
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_focus_bg_green);
					}
					else
					{
						this.indicators[i].setBackgroundResource(R.drawable.common_indicator_rect_unfocus_bg_green);
					}
					break;
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Positions beyond the last visible dot are clamped, so with 5 dots position 8 marks dot
		// 4.
		this.setCurrentIndex(position);
	}
	
}
