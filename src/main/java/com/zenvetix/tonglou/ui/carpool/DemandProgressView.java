/*
 * Draws a countdown ring: a full circle in elipseColor, overlaid by an arc in unElipseColor over
 * the share of totalTime still left, sweeping counterclockwise from the top. startAnimation sets
 * the times and paints and schedules a TimerTask that takes 1000 ms off leftTime per run, redraws,
 * and reports the new value to the listener until it clamps at zero.
 */
package com.zenvetix.tonglou.ui.carpool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetix.tonglou.util.TimerUtil;

import java.util.TimerTask;

public class DemandProgressView extends View
{
	public interface IDemandProgressViewListener
	{
		void onDemandProgressViewCallback(long leftTime);
	}
	
	private IDemandProgressViewListener listener;
	
	private RectF rectf;
	
	private float strokeWidth;
	
	private long leftTime;
	private long totalTime;
	
	private Paint elipsePaint;
	private Paint unElipsePaint;
	
	private TimerTask timerTask;
	
	public DemandProgressView(Context context)
	{
		super(context);
	}
	
	public DemandProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DemandProgressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setListener(IDemandProgressViewListener listener)
	{
		this.listener = listener;
	}
	
	public void setStrokeWidth(float width)
	{
		this.strokeWidth = width;
	}
	
	public void startAnimation(long totalTime, long leftTime, int unElipseColor, int elipseColor)
	{
		// Cancelling the previous task first keeps two tasks from counting the same leftTime down.
		if(timerTask != null)
			timerTask.cancel();
		
		this.totalTime = totalTime;
		this.leftTime = leftTime;
		
		unElipsePaint = new Paint();
		unElipsePaint.setColor(unElipseColor);
		unElipsePaint.setAntiAlias(true);
		unElipsePaint.setStyle(Paint.Style.STROKE);
		
		elipsePaint = new Paint();
		elipsePaint.setColor(elipseColor);
		elipsePaint.setAntiAlias(true);
		elipsePaint.setStyle(Paint.Style.STROKE);
		
		// A floor of 1 keeps the division in onDraw from dividing by zero.
		if(this.totalTime < 1)
			this.totalTime = 1;

		// Counts the remaining time down once per second
		timerTask = new TimerTask()
		{
			
			@Override
			public void run()
			{
				DemandProgressView.this.leftTime = DemandProgressView.this.leftTime - 1000;
				
				// postInvalidate is used since the task may run off the UI thread.
				postInvalidate();
				
				// The task stops only once leftTime goes negative, e.g. 2500 becomes 1500, 500,
				// then -500 clamped to 0; the listener still gets that final 0.
				if(DemandProgressView.this.leftTime < 0)
				{
					DemandProgressView.this.leftTime = 0;
					this.cancel();
				}
				if(listener != null)
					listener.onDemandProgressViewCallback(DemandProgressView.this.leftTime);
			}
		};
		TimerUtil.schedule(timerTask, 0, 1000);
	}
	
	public void stopAnimation()
	{
		if(timerTask != null)
			timerTask.cancel();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(!isInEditMode())
			stopAnimation();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(!isInEditMode())
		{
			// Example: totalTime 120000 and leftTime 60000 give 60000*360/120000 = 180 degrees.
			float angle = leftTime * 360.0f / totalTime;
			
			if(rectf == null)
				rectf = new RectF(0, 0, 0, 0);
			
			// Insetting by half the stroke keeps the centered stroke inside the view bounds.
			float margin = strokeWidth / 2.0f;
			rectf.set(margin, margin, getWidth() - margin, getHeight() - margin);
			
			// Paints stay null until startAnimation, so nothing is drawn before it.
			if(elipsePaint != null)
			{
				elipsePaint.setStrokeWidth(this.strokeWidth);
				canvas.drawArc(rectf, 0, 360.0f, false, elipsePaint);
			}
			
			if(unElipsePaint != null)
			{
				unElipsePaint.setStrokeWidth(this.strokeWidth);
				canvas.drawArc(rectf, -90, -angle, false, unElipsePaint);
			}
		}
	}
}
