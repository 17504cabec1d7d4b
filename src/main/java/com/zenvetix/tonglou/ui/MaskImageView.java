/*
 * Draws the inherited image and then cuts it to the shape of a mask bitmap, keeping only the
 * pixels where the mask is opaque, by drawing the mask scaled into the padded content area with
 * DST_IN. The mask comes from the first attribute of the maskImageView styleable or from the two
 * setters. The view's alpha is held just below 1; a view whose alpha is below 1 is drawn through
 * an offscreen layer, so the DST_IN pass blends with this view's own pixels.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zenvetix.tonglou.R;

public class MaskImageView extends LazyLoadingImageView
{
	/**
	 * Highest alpha the view accepts, just under fully opaque.
	 */
	private static final float ALPHA_MAX = 0.9999f;
	
	private Bitmap maskBitmap;
	private Rect maskBitmapBoundRect = new Rect();
	private Rect maskBitmapDrawRect = new Rect();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public MaskImageView(Context context)
	{
		super(context);
		this.init(null);
	}

	public MaskImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(attrs);
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init(attrs);
	}
	
	private void init(AttributeSet attrs)
	{
		// The background is made transparent, so the view shows nothing where the mask is empty.
		this.setBackgroundColor(0);
		
		if(attrs != null)
		{
			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.maskImageView, 0, 0);
			try
			{
				// Attribute index 0 is read with a default resource id of 0; any failure to load
				// the mask is printed and the view stays unmasked.
				this.setMaskImageResource(typedArray.getResourceId(0, 0));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			typedArray.recycle();
		}
	}
	
	public void setMaskImageResource(int resId)
	{
		try
		{
			this.setMaskImageBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setMaskImageBitmap(Bitmap bitmap)
	{
		this.maskBitmap = bitmap;
		if(bitmap != null)
		{
			// Clearing the mask with null leaves the alpha as it is.
			this.setAlpha(ALPHA_MAX);
		}
	}

	@Override
	public void setAlpha(float alpha)
	{
		// Every request at or above ALPHA_MAX, 1 included, is lowered to ALPHA_MAX whether or not
		// a mask is set.
		if(alpha >= ALPHA_MAX)
		{
			alpha = ALPHA_MAX;
		}
		super.setAlpha(alpha);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(this.maskBitmap != null)
		{
			// The whole mask is stretched into the area inside the padding, so a 100x100 mask
			// fills a 300x200 content area.
			this.maskBitmapBoundRect.set(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight());
			this.maskBitmapDrawRect.set(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
			this.paint.reset();
			this.paint.setAntiAlias(true);
			this.paint.setFilterBitmap(true);
			this.paint.setDither(true);
			this.paint.setXfermode(this.xfermode);
			canvas.drawBitmap(this.maskBitmap, this.maskBitmapBoundRect, this.maskBitmapDrawRect, this.paint);
			// The mode is cleared so the shared paint holds no blend mode between draws.
			this.paint.setXfermode(null);
		}
	}
	
}
