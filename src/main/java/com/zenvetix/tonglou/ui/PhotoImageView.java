package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * An image view with drag and pinch-zoom gestures.
 */
public class PhotoImageView extends LazyLoadingImageView {
	
	/**
	 * Few "mode" states
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int DRAG_DIRECTION_NONE = 0;
	private static final int DRAG_DIRECTION_LEFT = -1;
	private static final int DRAG_DIRECTION_RIGHT = 1;
	/**
	 * actionMode is DRAG from the first finger down until any finger lifts. It becomes ZOOM only
	 * when a second finger lands more than one slop away. Any pointer up sets NONE, so lifting one
	 * finger of a pinch does not resume dragging.
	 */
	private int actionMode = NONE;
	private int dragDirection = DRAG_DIRECTION_NONE;
	
	/**
	 * System touch slop, for distance threshold during general interactions.
	 * It differs from touchDeltaY, which is used to cumulatively calculate the delta during "move" event.
	 */
	private static int TOUCH_SLOP_SCALED = 10;
	
	/**
	 * When zooming in/out, we need to know the exact old distance before a zoom. 
	 */
	private float oldDist = 1f;
	/**
	 * Working matrix updated during touch events. Its latest value is the
	 * starting point of the recover animation.
	 */
	private Matrix lastImageMatrix = new Matrix();
	/**
	 * We store the position when the finger touch down. This can be used to calculate the delta.
	 */
	private PointF lastTouchedPoint = new PointF();
	/**
	 * Whether or not the current touch event can invoke getParent().requestDisallowInterceptTouchEvent(false)
	 */
	private boolean isProcessingTouchEvent;
	
	private RectF lastImageRect = new RectF(); // We store the image rect for plenty of use.
	private float touchDeltaY; // Accumulated vertical movement; small vertical movement is ignored while dragging.
	private long touchDownTime; // We need to check whether the following touch event is a tap or a swipe.
	private float touchDownX; // We do not really care the dx for the following touch event. But only the total distance.
	private float touchDownY;
	
	private PointF mid = new PointF(); // The center between the 2 "finger" points during a zooming touch event.
	
	private boolean isImageNarrowAndLong; // We need to store a boolean for drag behavior to differ from small & long images and other images.
	private Matrix orignImageMatrix;
	
	public PhotoImageView(Context context) {
		super(context);
		init();
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// This is the baseline that the recover animation and resetImageMatrix return to. It is
		// captured again when handleEvent first switches the scale type to MATRIX.
		orignImageMatrix = new Matrix(getImageMatrix());

		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		// The field is static, so every instance overwrites it and all instances share the last
		// value.
		TOUCH_SLOP_SCALED = viewConfiguration.getScaledTouchSlop();
	}
	
	/** 
     * Get the distance of 2 touched "finger" points  
     */  
    private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1 only, so callers must check that two pointers are down.
		// Example: (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
    
    /** 
     * Get the center point of 2 touched "finger" points  
     */ 
	private void midPoint(PointF point, MotionEvent event) {  
	    float x = event.getX(0) + event.getX(1);  
	    float y = event.getY(0) + event.getY(1);  
	    point.set(x / 2, y / 2);  
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// When handleEvent consumes an event, the ImageView's own dispatch is skipped. Only events
    	// it returns false for, such as taps or events with no drawable, reach normal click
    	// handling.
    	boolean isEventProcessed = handleEvent(event);
    	if (isEventProcessed) {
    		return true;
    	} else {
    		return super.dispatchTouchEvent(event);
    	}
    }

	public boolean handleEvent(MotionEvent event) {
		// If an image is loading, do not handle MotionEvents.
    	Drawable drawable = getDrawable();
    	if (drawable == null) {
    		return false;
    	}
    	
    	// If it is doing an animation, do not handle MotionEvents.
	    Animation anim = getAnimation();
	    if (anim != null) {
	    	// Touches are swallowed during the 200 ms recover animation so they do not compete
	    	// with it for the image matrix.
	    	return true;
	    }
	    
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
			// The matrix read right after the switch to MATRIX becomes the baseline for recovery
			// and reset.
			orignImageMatrix = new Matrix(getImageMatrix());
		}
		
        float x = event.getX();  // current touch X value
        float y = event.getY();  // current touch Y value
        int fingerCount = event.getPointerCount(); // Will be 2 when finger 1 is down, finger 2 is down
        float dx = 0;  // relative delta value
        float dy = 0;
        // Each event starts from the matrix currently shown, so each event applies only its own
        // delta.
        lastImageMatrix.set(getImageMatrix());
        Matrix matrix = lastImageMatrix;
		switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Finger 1 down
        	lastTouchedPoint.set(x, y);
        	lastImageRect.set(getImageRectF());
        	actionMode = DRAG;
        	dragDirection = DRAG_DIRECTION_NONE;
        	touchDownX = x;
        	touchDownY = y;
        	touchDeltaY = 0;
        	touchDownTime = System.currentTimeMillis();
			break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// Finger 1/2 up
        	startRecoverAnimation();
        	actionMode = NONE;
        	break;
        case MotionEvent.ACTION_MOVE:
        	// Finger 1/2 move
            dx = x - lastTouchedPoint.x;
            dy = y - lastTouchedPoint.y;
        	// If finger 1 moves here
        	if (actionMode == DRAG) {
        		// Ignore vertical movement until it accumulates beyond the threshold
        		touchDeltaY += Math.abs(dy);
        		// Vertical motion is dropped until the summed absolute vertical travel reaches
        		// three slops. With a slop of 16, the first 48 px of vertical travel leave the
        		// image still. Horizontal motion applies at once.
        		if (touchDeltaY < TOUCH_SLOP_SCALED * 3) {
        			dy = 0;
        		}
        		matrix.postTranslate(dx, dy);
        	} else if (actionMode == ZOOM) {
        		// If finger 1/2 move here
        		if (fingerCount > 1) {
        			// If finger 2 moves here
        			float newDist = spacing(event);
        			// The scale is relative to the previous event. A spacing change from 200 to
        			// 220 scales by 1.1 about mid. A spacing of one slop or less is skipped, which
        			// avoids extreme factors from nearly touching fingers.
        			if (newDist > TOUCH_SLOP_SCALED) {
	        			float scale = newDist / oldDist;
	        			matrix.postScale(scale, scale, mid.x, mid.y);
        				oldDist = newDist;
	        		}
        		}
        	}
            lastTouchedPoint.set(x, y);
            setImageMatrix(matrix);
            lastImageRect = getImageRectF();
        	if (dx < 0) {
        		dragDirection = DRAG_DIRECTION_LEFT;
        	} else if (dx > 0) {
        		dragDirection = DRAG_DIRECTION_RIGHT;
        	}
            break;
        // Finger 2 down
        case MotionEvent.ACTION_POINTER_DOWN:
        	// Only the second finger can start a zoom, and further fingers are ignored. If the
        	// spacing is at or under one slop, the mode stays DRAG.
        	if (event.getPointerCount() == 2) {
	        	oldDist = spacing(event);
	    		if (oldDist > TOUCH_SLOP_SCALED) {
	    			// mid is fixed for the whole pinch. It is also the pivot used later by the
	    			// narrow-and-long recover animation.
	    			midPoint(mid, event);
	    			actionMode = ZOOM;
	    		}
        	}
            break;
		}
        // Keep the image within the view bounds.
        float fixedDx = getFixedDx();
        float fixedDy = getFixedDy();
        matrix.postTranslate(fixedDx, fixedDy);
        setImageMatrix(matrix);
        lastImageRect = getImageRectF();
        
        // Intercept touch in certain cases
    	if (actionMode == DRAG) {
    		switch (event.getActionMasked()) {
    		case MotionEvent.ACTION_DOWN:
    			// Prevent the parent/ancestor view from handling.
    			getParent().requestDisallowInterceptTouchEvent(true);
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:
    			if (Math.abs(touchDownX - x) < TOUCH_SLOP_SCALED
    					&& Math.abs(touchDownY - y) < TOUCH_SLOP_SCALED
    					&& (System.currentTimeMillis() - touchDownTime) < ViewConfiguration.getTapTimeout()) {
    				return false;
    			}
    			isProcessingTouchEvent = false;
				break;
    		case MotionEvent.ACTION_MOVE:
    			// A single vertical step of three slops claims the rest of the stream.
    			// isProcessingTouchEvent stays true until an up or cancel clears it, so edge
    			// release below no longer applies.
    			if (Math.abs(dy) >= TOUCH_SLOP_SCALED * 3) {
    				isProcessingTouchEvent = true;
    				getParent().requestDisallowInterceptTouchEvent(true);
    				break;
    			}
    			
    			// This trick can let outer ViewPager/Gallery's action swipe/drag did not miss, before it aligns to the boundary.  
                if (Math.abs(dx) < ViewConfiguration.getTouchSlop()) {
            		break;
                }
                // A nonzero fixedDx means the image hit a horizontal edge this event and was
                // pulled back.
                if (fixedDx > 0) {
                	// Because we have a drag difference versus fixed distance, 
                	// comparing the drag direction and fixed direction is the only way to capture the action swipe's direction.
                	if (!isProcessingTouchEvent && dragDirection == DRAG_DIRECTION_LEFT) {
                    	getParent().requestDisallowInterceptTouchEvent(false);
                	}
                	break;
                } else if (fixedDx < 0) {
                	// Let the parent handle the swipe when dragging right at the boundary.
                	if (!isProcessingTouchEvent && dragDirection == DRAG_DIRECTION_RIGHT) {
                    	getParent().requestDisallowInterceptTouchEvent(false);
                	}
                	break;
                }
                // Prevent the parent/ancestor view from handling.
                isProcessingTouchEvent = true;
            	getParent().requestDisallowInterceptTouchEvent(true);
    			break;
    		}
    	} else if (actionMode == ZOOM) {
    		// A pinch always keeps the stream.
    		isProcessingTouchEvent = true;
    		// Prevent the parent/ancestor view from handling.
        	getParent().requestDisallowInterceptTouchEvent(true);
    	} else if (actionMode == NONE) {
    		// Intercept the touch if it is a tap.
    		switch (event.getActionMasked()) {
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_CANCEL:
    			// actionMode is already NONE on up or cancel. A release within one slop on both
    			// axes and within the tap timeout returns false, so super.dispatchTouchEvent
    			// delivers it as a tap. Otherwise the release is consumed and the flag is reset
    			// for the next gesture.
    			if (Math.abs(touchDownX - x) < TOUCH_SLOP_SCALED
    					&& Math.abs(touchDownY - y) < TOUCH_SLOP_SCALED
    					&& (System.currentTimeMillis() - touchDownTime) < ViewConfiguration.getTapTimeout()) {
    				return false;
    			}
    			isProcessingTouchEvent = false;
				break;
    		}
    	}
    	
    	return true;
	}
	
	/**
	 * The rect is built from translation and x scale only. This matches the uniform, unrotated
	 * matrices set in this class. On failure it yields an empty rect at the origin.
	 */
	private RectF getImageRectF() {
		RectF rect = null;
		try {
			Rect bounds = getDrawable().getBounds();
			float[] matrixValues = new float[9];
			getImageMatrix().getValues(matrixValues);
			
			rect = new RectF(
					matrixValues[2], 
					matrixValues[5], 
					matrixValues[2] + bounds.width() * matrixValues[Matrix.MSCALE_X], 
					matrixValues[5] + bounds.height() * matrixValues[Matrix.MSCALE_X] 
			);
		} catch (Exception e) {
			e.printStackTrace();
			rect = new RectF(0f, 0f, 0f, 0f);
		}
		return rect;
	}
	
	/**
	 * Horizontal offset needed to pull the image back inside the view.
	 */
    private float getFixedDx() {  
        // Example: view width 400, image 600 wide at left 50 gives -50, aligning the left edge. An
        // image 300 wide at left -20 gives +20. A narrower image is only kept inside the view, not
        // centered.
        float fixedDx = 0;  
        int width = getWidth();
        if (lastImageRect.right - lastImageRect.left < width) {
        	if (lastImageRect.left < 0) {
        		fixedDx = -lastImageRect.left;
        	} else if (lastImageRect.right > width) {
        		fixedDx = width - lastImageRect.right;
        	}
        } else if (lastImageRect.left > 0) {
        	fixedDx = -lastImageRect.left;
        } else if (lastImageRect.right < width) {
        	fixedDx = width - lastImageRect.right;
        }
        return fixedDx;  
    }
    
	/**
	 * Vertical offset needed to pull the image back inside the view.
	 */
    private float getFixedDy() {  
        // Same rule as getFixedDx on the vertical axis.
        float fixedDy = 0;  
        int height = getHeight();  
        if (lastImageRect.bottom - lastImageRect.top < height) {
        	if (lastImageRect.top < 0) {
        		fixedDy = -lastImageRect.top;
        	} else if (lastImageRect.bottom > height) {
        		fixedDy = height - lastImageRect.bottom;
        	}
        } else if (lastImageRect.top > 0) {
        	fixedDy = -lastImageRect.top;
        } else if (lastImageRect.bottom < height) {
        	fixedDy = height - lastImageRect.bottom;  
        }
        return fixedDy;  
    }
    
    private void startRecoverAnimation() {
    	Animation oldAnim = getAnimation();
	    if (oldAnim != null) {
	    	oldAnim.cancel();
	    }
    	
	    // A copy is taken so that later touch events writing the field cannot move the animation's
	    // start.
	    final Matrix lastImageMatrix = new Matrix(this.lastImageMatrix);
	    final float[] lastImageMatrixValue = new float[9];
	    lastImageMatrix.getValues(lastImageMatrixValue);
	    final float lastScale = lastImageMatrixValue[0];
	    
	    final float[] origImageMatrixValues = new float[9];
	    orignImageMatrix.getValues(origImageMatrixValues);
	    float orignScale = origImageMatrixValues[Matrix.MSCALE_X];
	    
	    // Do not recover after dragging if the scale happens to be too large.
	    if (orignScale == 0 || (lastScale / orignScale) >= 1.1) {
	    	return;
	    } 
	    
	    // Each value is the distance from the current state to the original. The animation moves
	    // linearly from last toward original.
	    final float scale = origImageMatrixValues[Matrix.MSCALE_X] - lastScale;
	    final float dx = origImageMatrixValues[Matrix.MTRANS_X] - lastImageMatrixValue[Matrix.MTRANS_X];
	    final float dy = origImageMatrixValues[Matrix.MTRANS_Y] - lastImageMatrixValue[Matrix.MTRANS_Y];
	    
	    if (isImageNarrowAndLong) {
	    	// For narrow and long images, a horizontal offset under the unscaled slop leaves the
	    	// image where it is, which keeps the vertical scroll position.
	    	if (Math.abs(dx) < ViewConfiguration.getTouchSlop()) {
		    	return;
		    } else {
		    	final PointF mid = new PointF(this.mid.x, this.mid.y);
		    	Animation anim = new Animation() {
		    		float newDy;
		    		@Override
		    		public void initialize(int width, int height, int parentWidth,
		    				int parentHeight) {
		    			super.initialize(width, height, parentWidth, parentHeight);
		    			try {
		    				// The vertical shift is dx times the slope of the line from the image
		    				// origin to the pinch midpoint, so it is not the original y offset.
		    				newDy = dx * (mid.y - lastImageMatrixValue[Matrix.MTRANS_Y]) / (mid.x - lastImageMatrixValue[Matrix.MTRANS_X]);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				newDy = dy;
		    			}
		    		}
		    		protected void applyTransformation(float interpolatedTime, Transformation t) {
		    			// interpolatedTime runs from 0 to 1. At 1 the scale and x equal the
		    			// originals, and y ends at last y plus newDy.
		    			float newScale = scale * interpolatedTime + lastScale;
		    			float newX = dx * interpolatedTime + lastImageMatrixValue[Matrix.MTRANS_X];
		    			float newY = newDy * interpolatedTime + lastImageMatrixValue[Matrix.MTRANS_Y];
		    			
		    			float[] newMatrixValue = new float[] {
		    					newScale, 0, newX,
		    					0, newScale, newY,
		    					0, 0, 1
		    			};
		    			Matrix newMatrix = new Matrix();
		    			newMatrix.setValues(newMatrixValue);
		    			setImageMatrix(newMatrix);
		    		}
				};
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(200);
				startAnimation(anim);
		    }
    	} else {
    		Animation anim = new Animation() {
	    		protected void applyTransformation(float interpolatedTime, Transformation t) {
	    			float newScale = scale * interpolatedTime + lastScale;
	    			float newX = dx * interpolatedTime + lastImageMatrixValue[Matrix.MTRANS_X];
	    			float newY = dy * interpolatedTime + lastImageMatrixValue[Matrix.MTRANS_Y];
	    			
	    			float[] newMatrixValue = new float[] {
	    					newScale, 0, newX,
	    					0, newScale, newY,
	    					0, 0, 1
	    			};
	    			Matrix newMatrix = new Matrix();
	    			newMatrix.setValues(newMatrixValue);
	    			setImageMatrix(newMatrix);
	    		}
			};
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(200);
			startAnimation(anim);
    	}
    	
    	return;
    }
    
    public void resetImageMatrix() {
    	// This passes the same baseline instance that recovery reads.
    	setImageMatrix(orignImageMatrix);
    }
    
    /**
     * In order to let the gesture recognized by this view itself instead of outer view,
     * two conditions are verified: the view is big enough to intercept or the view is not big enough so we can swipe outer view.
     * So the true size of the image is needed, not only that of the ImageView.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
    	if (bitmap != null) {
	    	int imageWidth = bitmap.getWidth();
	    	int imageHeight = bitmap.getHeight();
	    	
	    	// The scale type is chosen before super so the new bitmap is shown with it. The choice
	    	// compares the bitmap size against the current view size.
	    	fixScaleType(imageWidth, imageHeight);
    	}
    	
    	super.setImageBitmap(bitmap);
    }
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		// This recalculates only on a size change and only before the view switched to MATRIX.
		// After the first touch, layout never changes the scale type.
		if (changed) {
			try {
				if (getScaleType() != ScaleType.MATRIX) {
					Drawable drawable = getDrawable();
					if (drawable != null) {
						Rect bounds = drawable.getBounds();
						int imageWidth = Math.abs(bounds.right - bounds.left);
						int imageHeight = Math.abs(bounds.bottom - bounds.top);

						fixScaleType(imageWidth, imageHeight);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void fixScaleType(int imageWidth, int imageHeight) {
		float imageRatio = 0;
		if (imageWidth != 0) {
			// Example: an image 1000x3000 gives 3.0, and a view 480x800 gives 1.667. The expected
			// ratio of 1.8 is over 1, so CENTER_CROP fills the width. An 800x600 image gives 0.45
			// and uses FIT_CENTER. Zero widths or a zero ratio fall back to 1.
			imageRatio = (float) imageHeight / imageWidth;
		} else {
			imageRatio = 1;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float ratio = 0;
		if (viewWidth != 0) {
			ratio = (float) viewHeight / viewWidth;
		} else {
			ratio = 1;
		}
		float expectRatio = 0;
		if (ratio != 0) {
			expectRatio = imageRatio / ratio;
		} else {
			expectRatio = 1;
		}
		isImageNarrowAndLong = expectRatio > 1;

		if (isImageNarrowAndLong) {
			setScaleType(ScaleType.CENTER_CROP);
		} else {
			setScaleType(ScaleType.FIT_CENTER);
		}
	}
	
}
