/*
 * Shows an image keyed by a string: a server URL or a "local-" key that carries the size and clip
 * flag. Every setter resets the got/success flags, builds the key, and tries the shared
 * ImageManager cache. On a miss, remote keys are registered with ImageManager and local keys are
 * decoded by LoadLocalImageAsyncTask. Results come back through setLoadingResult, which drops any
 * result whose key no longer matches the view's current url, rounds the bitmap if asked, caches it
 * and notifies the ImageGotListener. Registration follows window attachment and visibility, so
 * only views that are attached, visible and still unloaded wait on a remote image.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.data.Size;
import com.zenvetix.tonglou.util.BitmapUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

import java.io.File;

public class LazyLoadingImageView extends ImageView {
	/**
	 * Gets whether a bitmap was shown and the imageId stored in the view; setUrl does not change
	 * imageId, so after setUrl the id reported is the one from an earlier setter.
	 */
	public interface ImageGotListener {
		public void imageGot(LazyLoadingImageView imageView, boolean result, String imageId);
	}

	private ImageGotListener imageGotListener;
	/**
	 * Set once the current url has a result; register and unregister check it, so a finished view
	 * is never registered again for the same url.
	 */
	boolean isImageGot;
	boolean isImageGotSuccess;
	private String url;
	private String imageId;
	/**
	 * Square remote requests smaller than this are raised to it, e.g. 48x48 becomes 120x120;
	 * non-square sizes are sent as given.
	 */
	private int minRemoteSize = 120;
	private boolean isLocal;
	private int preferWidth;
	private int preferHeight;
	private boolean isRoundImageVIew;
	private OnClickListener onClickListener;
	private int borderColor = 0xffdddddd;
	private int borderWidth = 2;
	/**
	 * Once setBorder has been called, the cache is neither read nor written for this view, because
	 * cached round bitmaps may carry another border; nothing resets it.
	 */
	private boolean isBorderChanged;
	static float scaleFactor;

	public LazyLoadingImageView(Context context) {
		super(context);
	}

	public LazyLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		calculatePreferSize(context, attrs);
	}

	public LazyLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		calculatePreferSize(context, attrs);
	}

	public void setBorder(int borderColor, int borderWidth) {
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.isBorderChanged = true;
	}

	/**
	 * Reads layout_width and layout_height so a size is known before layout; missing values come
	 * back as the default 0, and match_parent or wrap_content come back as negative constants,
	 * which the size checks below treat as unusable.
	 */
	private void calculatePreferSize(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			try {

				int attrsArr[] = {
				android.R.attr.layout_width, // index 0
						android.R.attr.layout_height, }; // index 1

				final TypedArray a = context.obtainStyledAttributes(attrs, attrsArr, android.R.style.Widget, 0);

				preferWidth = a.getLayoutDimension(0, 0);
				preferHeight = a.getLayoutDimension(1, 0);
				a.recycle();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setIsRoundImageView(boolean isRoundImageView) {
			this.isRoundImageVIew = isRoundImageView;
	}

	public void setImageGotListener(ImageGotListener imageGotListener) {
		this.imageGotListener = imageGotListener;
	}

	public boolean isImageGot() {
		return isImageGot;
	}

	/**
	 * Returning null after setBorder forces a fresh load, so a cached bitmap with another border
	 * is never shown.
	 */
	private Bitmap getCachedBitmap(String url) {
		if (isBorderChanged) {
			return null;
		}
		return ImageManager.getInstance().getBitmap(cacheKey(url));
	}

	/**
	 * Round images get their own key, e.g. "u" and "u#round", so the plain and rounded bitmaps of
	 * one URL are cached side by side.
	 */
	private String cacheKey(String url) {
		return isRoundImageVIew ? url + "#round" : url;
	}

	/**
	 * Takes any URL as is; on a cache miss it registers the URL, unless the view is not yet
	 * attached, in which case onAttachedToWindow registers it.
	 */
	public void setUrl(String url) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		this.url = url;
		Bitmap b = getCachedBitmap(url);
		if (b != null) {
			imageGot(true);
			super.setImageBitmap(b);
		} else {

			register();
		}
	}

	public boolean isImageGotSuccess() {
		return isImageGotSuccess;
	}

	private void imageGot(boolean isSuccess) {
		isImageGot = true;
		isImageGotSuccess = isSuccess;
		if (imageGotListener != null) {
			imageGotListener.imageGot(this, isSuccess, imageId);
		}
	}

	/**
	 * Uses the laid-out size when known and the layout-attribute size otherwise, less padding;
	 * e.g. before layout, with layout_width 100px and 10px padding on each side, width is 80. The
	 * result can be zero or negative.
	 */
	public Size getPreferredImageSize() {
		Size imageSize = new Size();
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			width = preferWidth;
			height = preferHeight;
		}
		width -= getPaddingLeft() + getPaddingRight();
		height -= getPaddingTop() + getPaddingBottom();
		imageSize.setWidth(width);
		imageSize.setHeight(height);
		return imageSize;
	}

	/**
	 * With auto-clip and a positive usable size, this delegates to the sized, clipped request;
	 * otherwise it falls back to the plain "/usr-<id>" URL with no size.
	 */
	public void setImageRemote(String imageId, boolean isAutoClipped) {
		if (isAutoClipped) {
			int width = getWidth();
			int height = getHeight();
			if (width <= 0 || height <= 0) {
				width = preferWidth;
				height = preferHeight;
			}
			width -= getPaddingLeft() + getPaddingRight();
			height -= getPaddingTop() + getPaddingBottom();
			if (width > 0 && height > 0) {
				setImageRemote(imageId, width, height, isAutoClipped);
				return;
			}
		}
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		// A null id clears url so register does nothing; the bitmap already shown and the old
		// imageId stay.
		if (imageId == null) {
			url = null;
		} else {
			this.imageId = imageId;
			this.url = createImageUrl(imageId);
			Bitmap b = getCachedBitmap(url);
			if (b != null) {
				imageGot(true);
				super.setImageBitmap(b);
			}
			// After a cache hit this call does nothing, because imageGot has already set
			// isImageGot.
			register();
		}
	}

	private String createImageUrl(String imageId) {
		StringBuffer urlBuffer = new StringBuffer();
		String baseUrl = ServerConfigManager.getInstance().getServer(getContext()).getMediaServerUrl();
		urlBuffer.append(baseUrl).append("/usr-").append(imageId);
		return urlBuffer.toString();
	}

	/**
	 * Sizes of 0 and no clipping make the task load the whole file through LocalMediaFileUtil.
	 */
	public void setImageLocal(String imageId) {
		setImageLocal(imageId, 0, 0, false);
	}

	public void setImageLocal(String imageId, int width, int height, boolean isCentralClipped) {
		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = true;

		this.imageId = imageId;
		StringBuffer sb = new StringBuffer();
		// The key looks like "local-abc/200/100/1" when clipped, so each size and clip mode of one
		// file is cached separately.
		sb.append("local-").append(imageId).append("/").append(width).append("/").append(height);
		if (isCentralClipped) {
			sb.append("/1");
		}
		this.url = sb.toString();
		Bitmap b = getCachedBitmap(url);
		if (b != null) {
			imageGot(true);
			super.setImageBitmap(b);
		} else {
			// Local loads skip register; isLocal also keeps attach and visibility changes from
			// sending a "local-" key to ImageManager.
			LoadLocalImageAsyncTask task = new LoadLocalImageAsyncTask(imageId, width, height, isCentralClipped, url);
			task.executeAsyncTask(new Void[] {});
			
		}
	}

	/**
	 * Builds base + "/usr-<id>/<w>/<h>" plus "/1" when clipped; e.g. id "abc" at 200x100, clipped,
	 * gives base + "/usr-abc/200/100/1".
	 */
	public void setImageRemote(String imageId, int width, int height, boolean isCentralClipped) {

		if (width == height && width < minRemoteSize) {
			width = minRemoteSize;
			height = minRemoteSize;
		}

		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;
		if (imageId == null) {
			url = null;
		} else {
			this.imageId = imageId;
			StringBuffer sb = new StringBuffer();
			String baseUrl = ServerConfigManager.getInstance().getServer(getContext()).getMediaServerUrl();
			sb.append(baseUrl).append("/usr-").append(imageId).append("/").append(width).append("/").append(height);
			if (isCentralClipped) {
				sb.append("/1");
			}

			url = sb.toString();
			Bitmap b = getCachedBitmap(url);
			if (b != null) {
				imageGot(true);
				super.setImageBitmap(b);
			}
			register();
		}
	}

	/**
	 * Same URL as the sized setImageRemote but without the minRemoteSize bump, so small square
	 * sizes are requested exactly; on a cache hit it shows the bitmap before notifying the
	 * listener.
	 */
	public void setImageRemoteSmall(String imageId, int width, int height, boolean isCentralClipped) {

		isImageGot = false;
		isImageGotSuccess = false;
		isLocal = false;

		if (imageId == null) {
			url = null;
		} else {
			this.imageId = imageId;
			StringBuffer sb = new StringBuffer();
			String baseUrl = ServerConfigManager.getInstance().getServer(getContext()).getMediaServerUrl();
			sb.append(baseUrl).append("/usr-").append(imageId).append("/").append(width).append("/").append(height);

			if (isCentralClipped) {
				sb.append("/1");
			}
			url = sb.toString();
			Bitmap b = getCachedBitmap(url);
			if (b != null) {
				super.setImageBitmap(b);
				imageGot(true);
			}
			register();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		register();

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		unregister();

		super.onDetachedFromWindow();
	}

	/**
	 * INVISIBLE and GONE both unregister, so hidden views stop waiting; VISIBLE registers again if
	 * the image is still pending.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			register();
			break;
		default:
			unregister();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	private void register() {
		if (!isImageGot && url != null && !isLocal) {
			ImageManager.getInstance().register(getContext(), url, this);
		}
	}

	/**
	 * There is no isLocal check; a local key was never registered.
	 */
	private void unregister() {
		if (!isImageGot && url != null) {
			ImageManager.getInstance().unregister(url, this);
		}
	}

	/**
	 * oldUrl is the key the load was started for. If the view has moved to another url since then,
	 * this bitmap is neither shown nor cached: the current url is looked up again in the cache, or
	 * the flags are reset and it is registered.
	 */
	void setLoadingResult(Bitmap b, String oldUrl) {
		// oldUrl must be non-null, since equals is called on it.
		if (!oldUrl.equals(this.url)) {
			b = getCachedBitmap(this.url);
			if (b != null) {
				imageGot(true);
				super.setImageBitmap(b);
			} else {
				isImageGot = false;
				isImageGotSuccess = false;
				register();
			}
			return;
		}
		if (b != null) {
			if (isRoundImageVIew) {
				// Radius is half the width, so a square bitmap becomes a circle, e.g. 120px wide
				// gives radius 60.
				int cornerRadius = b.getWidth() / 2;
				b = BitmapUtil.getRoundedCornerBitmap(b, cornerRadius, borderColor, borderWidth);
			}

			super.setImageBitmap(b);
			// The rounded or plain bitmap is cached under the requested key; with a custom border
			// it is shown but not cached.
			if (!isBorderChanged) {
				ImageManager.getInstance().putBitmap(cacheKey(oldUrl), b);
			}
			imageGot(true);
		} else {
			// A null bitmap counts as a failed load: the listener gets false and the earlier image
			// stays.
			imageGot(false);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.onClickListener = l;
	}

	/**
	 * With a click listener, every ACTION_UP fires onClick directly and is consumed, wherever the
	 * touch began; all other events, and all events without a listener, go to ImageView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_UP && onClickListener != null) {
			onClickListener.onClick(this);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Only this public path clears the tag_id_image_view_optimize tag; the loaders in this class
	 * call super.setImageBitmap and leave the tag unchanged.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setTag(R.id.tag_id_image_view_optimize, null);
	}

	/**
	 * Decodes a local media file in doInBackground; the parameters and key are copied at creation,
	 * so later setter calls cannot change what this task loads or reports.
	 */
	private class LoadLocalImageAsyncTask extends CommonAsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		String imageId;
		int width;
		int height;
		boolean isCentralClipped;
		String url;

		LoadLocalImageAsyncTask(String imageId, int width, int height, boolean isCentralClipped, String url) {
			this.imageId = imageId;
			this.width = width;
			this.height = height;
			this.isCentralClipped = isCentralClipped;
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clipped mode scales the source to cover the target, then crops the overflow.
			if (isCentralClipped) {
				Bitmap srcBitmap = LocalMediaFileUtil.loadBitmap(getContext(), imageId);
				if (srcBitmap != null) {
					int srcBitmapWidth = srcBitmap.getWidth();
					int srcBitmapHeight = srcBitmap.getHeight();
					if (srcBitmapWidth == 0 || srcBitmapHeight == 0) {
						// Exceptional cases
						return null;
					}
					if (width == srcBitmapWidth && height == srcBitmapHeight) {
						bitmap = srcBitmap;
					} else {
						// The larger ratio makes both sides reach the target. E.g. a 400x200
						// source and a 100x100 target give wScale 0.25 and hScale 0.5. Since
						// hScale is larger, the bitmap is scaled to ceil(400*0.5)=200 by 100, then
						// cropped to 100x100.
						float wScale = ((float) width) / srcBitmapWidth;
						float hScale = ((float) height) / srcBitmapHeight;
						float scale = Math.max(wScale, hScale);
						Bitmap scaleBitmap = null;
						if (scale == 1) {
							scaleBitmap = srcBitmap;
						} else {
							int scaleBitmapWidth;
							int scaleBitmaoHeight;
							if (wScale > hScale) {
								scaleBitmapWidth = width;
								scaleBitmaoHeight = (int) Math.ceil(srcBitmapHeight * wScale);
							} else {
								scaleBitmapWidth = (int) Math.ceil(srcBitmapWidth * hScale);
								scaleBitmaoHeight = height;
							}

							scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, scaleBitmapWidth, scaleBitmaoHeight,
									false);
							// The source is recycled only after its scaled copy exists; when scale
							// is 1 the source itself is cropped.
							srcBitmap.recycle();
						}

						bitmap = BitmapUtil.ImageCrop(scaleBitmap, width, height);

						// ImageCrop may return its input; the intermediate bitmap is recycled only
						// when a new bitmap came back.
						if (bitmap != scaleBitmap) {
							scaleBitmap.recycle();
						}
					}
				}
			} else {
				// Unclipped mode passes the larger of the two sizes to loadScaledBitmap when both
				// are positive, and loads the whole file otherwise.
				String filePath = LocalMediaFileUtil.getMediaDirPath(getContext()) + File.separator + imageId;
				if (width > 0 && height > 0) {
					bitmap = FileUtil.loadScaledBitmap(filePath, Math.max(width, height));
				} else {
					bitmap = LocalMediaFileUtil.loadBitmap(getContext(), imageId);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The bitmap field is cleared after handing it over, so the task keeps no reference to
			// it.
			setLoadingResult(bitmap, url);
			bitmap = null;
		}
	}
}
