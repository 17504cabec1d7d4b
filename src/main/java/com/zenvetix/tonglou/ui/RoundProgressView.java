/*
 * Draws a circular progress ring whose filled arc covers a fraction progress of a full turn,
 * starting at the top, with a track arc in another color over the rest. setProgress either jumps
 * straight to a value or starts an animation in which SpinHandler moves progress by spinSpeed
 * every delayMillis until it reaches destProgerss, then snaps there through the non-animated path.
 * Animating listeners hear each step and the final value. Finished listeners passed to setProgress
 * are one-shot, fired and dropped when a jump, an arrival or stopAnimating ends the run.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoundProgressView extends View
{
	/**
	 * Registered through addAnimationListener; told of each animation step and of the final value.
	 */
	private List<OnProgressAnimatingListener> animatingListeners = new ArrayList<OnProgressAnimatingListener>();
	/**
	 * One-shot listeners from setProgress, replaced by an empty list each time
	 * callAnimatingFinishedDelegate runs.
	 */
	private List<OnProgressAnimationFinishedListener> tempAnimationFinishedListeners = new ArrayList<OnProgressAnimationFinishedListener>();
    private RectF circleBounds;

    private int layout_height = 0;
    private int layout_width = 0;

    private int progressTintColor = 0xAAD868FD;
    private int trackTintColor = 0xAAF0F0F0;
    /**
     * Current fraction drawn, where 1 is a full turn; destProgerss is the value an animation heads
     * for.
     */
    private float progress = 0;
    private float destProgerss = 0;
    private boolean isSpinning = false;

    private int lineWidth = 40;

    private Paint progressPaint = new Paint();
    private Paint trackPaint = new Paint();
    
    /**
     * Step added or taken per tick; with delayMillis 30, going from 0 to 1 takes 100 ticks, about
     * 3 seconds.
     */
    private float spinSpeed = 0.01f;
    private int delayMillis = 30;

    
    /**
     * Holds the view weakly so queued messages do not keep it alive; each message redraws the view
     * and, while isSpinning, advances one step and schedules the next.
     */
    static class SpinHandler extends Handler
    {
        
        WeakReference<RoundProgressView> view;

        public SpinHandler(RoundProgressView view)
        {

            this.view = new WeakReference<RoundProgressView>(view);
        }

        @Override
        public void handleMessage(Message msg)
        {

            RoundProgressView v = view.get();
            if (v != null)
            {
            	v.invalidate();
            	
            	if(v.isSpinning)
            	{
            		// Direction is decided on every tick, so a target of 0.5 with progress at 0.7
            		// steps downwards.
            		boolean isIncrease = v.destProgerss > v.progress;
            		boolean isDestinationArrive = false;
            		
            		if(isIncrease)
            		{
            			v.progress += v.spinSpeed;
            			if(v.progress >= v.destProgerss)
            				isDestinationArrive = true;
            		}
            		else
            		{
            			v.progress -= v.spinSpeed;
            			if(v.progress <= v.destProgerss)
            				isDestinationArrive = true;
            		}
            		
            		// A step can overshoot, e.g. 0.995 plus 0.01 gives 1.005 for a target of 1, so
            		// arrival snaps to the exact target, which also ends spinning and fires the
            		// finished listeners.
            		if(isDestinationArrive)
            			v.setProgress(v.destProgerss, false);
            		else
            		{
            			v.callAnimatingDelegate();
            			v.spinHandler.sendEmptyMessageDelayed(0, v.delayMillis);
            		}
            	}
            }
        }
    }

    private SpinHandler spinHandler = new SpinHandler(this);


    public RoundProgressView(Context context)
    {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    private void callAnimatingDelegate()
    {
    	for(OnProgressAnimatingListener listener : animatingListeners)
    	{
    		listener.onProgressAnimating(progress, destProgerss);
    	}
    }

    /**
     * Sends the final value to animating listeners, then fires the one-shot finished listeners
     * with cancelled and clears them so each runs for a single animation.
     */
    private void callAnimatingFinishedDelegate(boolean cancelled)
    {
    	for(OnProgressAnimatingListener listener : animatingListeners)
    	{
    		listener.onProgressAnimating(progress, destProgerss);
    	}
    	
    	for(OnProgressAnimationFinishedListener listener : tempAnimationFinishedListeners)
    	{
    		listener.onProgressAnimationEnd(cancelled);
    	}
    	tempAnimationFinishedListeners = new ArrayList<RoundProgressView.OnProgressAnimationFinishedListener>();
    }
    
    public void addAnimationListener(OnProgressAnimatingListener listener)
    {
    	if(listener != null && !animatingListeners.contains(listener))
    	{
    		animatingListeners.add(listener);
    	}
	}
    
    public void removeAnimationListener(OnProgressAnimatingListener listener)
    {
    	if(listener != null && animatingListeners.contains(listener))
    	{
    		animatingListeners.remove(listener);
    	}
	}
    
    public void setProgress(float progress, boolean animation)
    {
    	setProgress(progress, animation, null);
    }
    
    public void setProgress(float progress, boolean animation, OnProgressAnimationFinishedListener finishedListener)
    {
    	// The same listener object is not added twice, so it fires once.
    	if(finishedListener != null && !tempAnimationFinishedListeners.contains(finishedListener))
    		tempAnimationFinishedListeners.add(finishedListener);
    	
    	this.destProgerss = progress;
    	
    	if(animation)
    	{
    		isSpinning = true;
    		spinHandler.sendEmptyMessage(0);
    	}
    	else
    	{
    		isSpinning = false;
            this.progress = progress;
            // A message is still posted so the handler redraws; with isSpinning false it takes no
            // step.
            spinHandler.sendEmptyMessage(0);
            callAnimatingFinishedDelegate(false);
    	}
    }
    
    /**
     * Drops pending ticks, leaving progress where it stopped, and reports the run as cancelled.
     */
    public void stopAnimating()
    {
    	isSpinning = false;
    	spinHandler.removeMessages(0);
    	callAnimatingFinishedDelegate(true);
    }
  
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        layout_width = w;
        layout_height = h;
        setupBounds();
        setupPaints();
        invalidate();
    }

    /**
     * Fits a square of the smaller side centered in the view, inset by lineWidth on each side;
     * e.g. 300 by 200 with lineWidth 40 gives left 90, top 40, right 210, bottom 160.
     */
    private void setupBounds()
    {
        // Width should equal to Height, find the min value to setup the circle
        int minValue = Math.min(layout_width, layout_height);

        // Calc the Offset if needed
        int xOffset = layout_width - minValue;
        int yOffset = layout_height - minValue;

        // Add the offset
        int paddingTop = (yOffset / 2) + lineWidth;
        int paddingLeft = (xOffset / 2) + lineWidth;

        circleBounds = new RectF(paddingLeft, paddingTop, paddingLeft + minValue - lineWidth * 2, paddingTop + minValue - lineWidth * 2);
    }

    private void setupPaints()
    {
        progressPaint.setColor(progressTintColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(this.lineWidth);

        trackPaint.setColor(trackTintColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(this.lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Angles run clockwise from 3 o'clock, so -90 starts at the top; progress 0.25 gives
        // endAngle 0 and a 90 degree sweep.
        float startAngle = -90;
        float endAngle = 360 * progress + startAngle;

        // Draw progress
        canvas.drawArc(circleBounds, startAngle, endAngle - startAngle, false, progressPaint);

        // Draw the others
        startAngle = endAngle;
        // The track runs from the end of the progress arc to 270, which is the start angle one
        // turn later, so the two arcs together close the ring.
        endAngle = 270;
        canvas.drawArc(circleBounds, startAngle, endAngle - startAngle, false, trackPaint);
    }
    
	public interface OnProgressAnimatingListener
	{
		public void onProgressAnimating(float currentProgress, float destinationProgress);
	}
	
	public interface OnProgressAnimationFinishedListener
	{
		public void onProgressAnimationEnd(boolean cancelled);
	}
}
