/*
 * Draws the overlay shown while recording a voice message: either a level meter that fills upward
 * with the last amplitude plus a prompt line, or a cancel image plus a cancel line.
 * setNewAmplitude and setDisplayCanceled only store a value and call postInvalidate, so they may
 * be called from any thread, and onDraw reads the stored values. Bitmaps, paints, strings and text
 * widths are loaded once in init; in the layout editor nothing is loaded and onDraw draws nothing
 * of its own.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.util.ViewUtil;

public class MicphoneView extends View
{
	/**
	 * Amplitude at or below this value leaves the meter empty; onDraw also divides by it, so
	 * amplitudes from 10000 up to 20000 cover the full meter height.
	 */
	private static final float MIN_AMPLITUDE = 10000.0f;
	private static final float MAX_AMPLITUDE = 20000.0f;
	
	//资源
	private Bitmap cancelBitmap;
	private Bitmap backGroundBitmap;
	private Bitmap meterBitmap;
	private Bitmap meterMaskBitmap;
	private Paint blackPaint;
	private Paint textPaint;
	private Paint cancelTextPaint;
	private int textWidth;
	private int cancelTextWidth;
	private String promptText;
	private String cancelText;
	private int textMarginBottom;
	
	//属性
	private boolean displayCanceled;
	private int amplitude;
	
	public MicphoneView(Context context)
	{
		super(context);
		this.init(context);
	}

	public MicphoneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context);
	}

	public MicphoneView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init(context);
	}

	public void setNewAmplitude(int amplitude)
	{
		this.amplitude = amplitude;
		// postInvalidate queues a redraw on the UI thread, so recorder callbacks on other threads
		// can feed values here.
		this.postInvalidate();
	}
	
	private void init(Context context)
	{
		if(!this.isInEditMode())
		{
			this.setMinimumWidth(ViewUtil.dipToPx(context, 300));
			this.setMinimumHeight(ViewUtil.dipToPx(context, 300));
			this.backGroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_voice_mask);
			this.meterBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_voice_meter);
			this.meterMaskBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_voice_meter_mask);
			this.cancelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_voice_cancel);
			this.blackPaint = new Paint();
			this.blackPaint.setColor(Color.argb(243, 34, 34, 34));
			this.textPaint = new Paint();
			this.textPaint.setColor(Color.WHITE);
			this.textPaint.setTextSize(ViewUtil.spToPx(context, 16));
			this.promptText = context.getString(R.string.slide_up_to_cancel);
			this.cancelText = context.getString(R.string.loosen_to_cancel);
			this.textMarginBottom = ViewUtil.dipToPx(context, 26);
			Rect rect = new Rect();
			this.textPaint.getTextBounds(this.promptText, 0, this.promptText.length(), rect);
			// Measured once here so onDraw can centre the text by subtracting half this width from
			// the centre x.
			this.textWidth = rect.right - rect.left;
			this.cancelTextPaint = new Paint();
			this.cancelTextPaint.setTextSize(ViewUtil.spToPx(context, 16));
			this.cancelTextPaint.setColor(Color.WHITE);
			// The same Rect is reused and overwritten by this second measurement.
			this.cancelTextPaint.getTextBounds(this.cancelText, 0, this.cancelText.length(), rect);
			this.cancelTextWidth = rect.right - rect.left;
		}
	}

	public void setDisplayCanceled(boolean displayCanceled)
	{
		this.displayCanceled = displayCanceled;
		this.postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(!this.isInEditMode())
		{
			int centerX = this.getWidth() >> 1;
			int centerY = this.getHeight() >> 1;
			int meterLeft, meterRight, meterMinTop, meterMaxTop, meterTop;
			int maskLeft, maskTop, maskBottom;
			
			//meter
			meterLeft = centerX - (this.meterBitmap.getWidth() >> 1);
			// The meter slot ends at the view's vertical centre: its top is centerY minus the
			// meter height and its bottom is centerY.
			meterRight = meterLeft + this.meterBitmap.getWidth();
			meterMinTop = centerY - this.meterBitmap.getHeight();
			meterMaxTop = meterMinTop + this.meterBitmap.getHeight();
			// With a meter 100 px high, amplitude 15000 gives (5000 / 10000) * 100 = 50, so the
			// meter bitmap is drawn 50 px above the slot bottom; 20000 puts it at the slot top and
			// 0 puts it 100 px below the slot bottom.
			meterTop = (int)(meterMaxTop - ((this.amplitude - MIN_AMPLITUDE) / MIN_AMPLITUDE) * this.meterBitmap.getHeight());

			//border
			if(meterTop > meterMaxTop)
			{
				// Values outside the slot are clamped, so 0 shows an empty meter and 25000 a full
				// one.
				meterTop = meterMaxTop;
			}
			else if(meterTop < meterMinTop)
			{
				meterTop = meterMinTop;
			}

			//mask
			maskLeft = centerX - (this.backGroundBitmap.getWidth() >> 1);
			// The background frame is centred on the view, and its bottom edge places the text
			// line in both modes.
			maskTop = centerY - (this.backGroundBitmap.getHeight() >> 1);
			maskBottom = maskTop + this.backGroundBitmap.getHeight();
			
			// In cancel mode the meter, meter backing and background frame are not drawn.
			if(this.displayCanceled)
			{
				//cancel bitmap
				canvas.drawBitmap(this.cancelBitmap, centerX - (this.cancelBitmap.getWidth() >> 1), centerY - (this.cancelBitmap.getHeight() >> 1), null);
				
				//cancel text
				canvas.drawText(this.cancelText, centerX - (this.cancelTextWidth >> 1),  maskBottom - this.textMarginBottom, this.cancelTextPaint);
			}
			else
			{
				//meter mask
				canvas.drawBitmap(this.meterMaskBitmap, centerX - (this.meterMaskBitmap.getWidth() >> 1), centerY - this.meterMaskBitmap.getHeight(), null);
				
				//meter
				canvas.save();
				// Only the part of the meter bitmap between meterTop and the slot bottom lies
				// inside the clip, so the visible fill rises from the bottom as the amplitude
				// grows.
				canvas.clipRect(meterLeft, meterMinTop, meterRight, meterMaxTop);
				canvas.drawBitmap(this.meterBitmap, meterLeft, meterTop, null);
				canvas.restore();
				
				//draw mask
				canvas.drawBitmap(this.backGroundBitmap, maskLeft, maskTop, null);
				
				//draw text
				canvas.drawText(this.promptText, centerX - (this.textWidth >> 1),  maskBottom - this.textMarginBottom, this.textPaint);
			}
		}
	}

}
