/*
 * Static helpers that turn bitmaps and streams into byte arrays and build derived bitmaps by
 * rounding corners, removing color, rotating or center-cropping a source. The thumbnail encoder
 * chains sizeOfBitmap and the square crop before PNG encoding.
 */
package com.zenvetix.tonglou.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String TAG = "bitmapUtil";
	public static String newline = System.getProperty("line.separator");

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if(bitmap==null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
	
	public static byte[] inputStreamToBytes(InputStream is)
	{
		if(is==null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try {
			int len;
			// Reads 512-byte chunks until read returns -1; an IOException discards the partial
			// data and returns null.
			while ((len = is.read(buffer, 0, 512)) > 0) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		return bos.toByteArray();
	}

	/**
	 * Fills a rounded rectangle in borderColor on a transparent canvas, then draws the source with
	 * SRC_IN so it shows only inside that shape. SRC_IN stays set for the stroke, so only its
	 * inner half, on pixels already inside the shape, is painted.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx,
			int borderColor, int borderWidth) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		return output;
	}

	public static Bitmap getGrayScaleBitmap(Bitmap srcBitmap) {
		if(srcBitmap == null)
			return null;

		Bitmap.Config srcConfig = srcBitmap.getConfig();
		// getConfig returns null for formats outside the public configs; ARGB_8888 is used then.
		if(srcConfig == null)
			srcConfig = Bitmap.Config.ARGB_8888;

		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcConfig);

		Canvas canvas = new Canvas(dstBitmap);

		ColorMatrix colorMatrix = new ColorMatrix();

		// Saturation 0 turns each pixel into a weighted gray and keeps its alpha.
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);

		canvas.drawBitmap(srcBitmap, 0, 0, paint);

		return dstBitmap;
	}

	public static Bitmap rorateBitmap(Bitmap bitmap, float degree) {
		if(bitmap == null)
			return null;

		Matrix matrix = new Matrix();

		matrix.postRotate(degree);

		// The output grows to hold the rotated bounds, for example 100x50 turned 90 degrees gives
		// 50x100; false disables filtering.
		Bitmap rBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

		return rBitmap;
	}

	/**
	 * Example: 200x100 with imageWH 60: the centered 100 square starts at (50,0), then shrinks to
	 * 60 at (70,20). An imageWH of 0 or at least the short side keeps the full centered square.
	 */
	public static Bitmap ImageCrop(Bitmap bitmap, int imageWH) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;

		if(imageWH>0 && imageWH<wh){
			retX+=(wh-imageWH)/2;
			retY+=(wh-imageWH)/2;
			wh=imageWH;
		}
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
	}
	public static Bitmap ImageCrop(Bitmap bitmap, int imageW, int imageH) {
		Bitmap pBitmap=null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Null is returned unless both sizes are positive and fit; 200x100 cut to 80x60 starts at
		// (60,20).
		if(imageW<=w && imageW>0 && imageH<=h && imageH>0){
			int retX = (w-imageW)/2;
			int retY = (h-imageH)/2;

			pBitmap= Bitmap.createBitmap(bitmap, retX, retY,imageW, imageH, null, false);
		}
		return pBitmap;
	}
	
	@SuppressLint("NewApi")
	public static int sizeOfBitmap(Bitmap bitmap) {
		// Below API 12 getByteCount is missing, so bytes per row times height gives the same
		// count.
		if (Build.VERSION.SDK_INT < 12) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else {
			return bitmap.getByteCount();
		}
	}
	public static byte[] bitmapToBytesOfWeiXinThumb(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			Bitmap thumbBitmap = bitmap;
			// At 32 KiB or more of pixel memory the bitmap is cut to a centered square of at most
			// 120 px a side; a 200x200 ARGB_8888 bitmap, 160000 bytes, becomes 120x120 from
			// (40,40).
			if (sizeOfBitmap(bitmap) >= 32 * 1024) {
			    thumbBitmap = BitmapUtil.ImageCrop(bitmap, 120);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			return bos.toByteArray();
		}
	}

}
