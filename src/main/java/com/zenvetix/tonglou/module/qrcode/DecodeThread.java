/*
 * Each decode request crops a frame through the camera manager and runs a reader limited to one
 * barcode format. Success or failure is then posted back. A caller starts the thread and gets its
 * handler through getHandler, which waits for the loop to exist. It then sends frames and finally
 * the quit message.
 */
package com.zenvetix.tonglou.module.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvetix.tonglou.module.qrcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes camera preview frames off the UI thread. Its handler takes message 1 (decode: arg1 and
 * arg2 the frame size, obj the YUV data) and message 2 (quit). Results go to the callback on the
 * main thread.
 */
final class DecodeThread extends Thread {

	interface DecodeCallback {
		void onDecodeSuccess(Result result, Bitmap barcode, float scaleFactor);

		void onDecodeFail();
	}

	private final CameraManager cameraManager;
	private final DecodeCallback callback;
	/**
	 * One reader is reused for every frame, with its hints set once in the constructor.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	/**
	 * Assigned inside run on the decode thread and read by other threads only after the latch
	 * opens.
	 */
	private Handler handler;

	DecodeThread(CameraManager cameraManager, BarcodeFormat format, DecodeCallback callback) {
		this.cameraManager = cameraManager;
		this.callback = callback;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// The reader looks for this single format only.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(format));
		reader.setHints(hints);
	}

	/**
	 * Waits until the thread has started its loop.
	 */
	Handler getHandler() {
		try {
			// Blocks the caller until run has created the handler and counted the latch down.
			handlerReady.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// The looper must exist before the handler is built, because the no-argument Handler binds
		// to the current thread's looper.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == 2) {
					// Quitting ends Looper.loop, so run returns and the thread finishes.
					Looper.myLooper().quit();
				}
			}
		};
		// Counts down only after handler is assigned, so a waiting getHandler never sees it unset.
		handlerReady.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		final PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Clears the reader's state after every frame, whether or not a code was found.
			reader.reset();
		}
		final Result found = result;
		// Every outcome is posted to the main thread, so the callback always runs there, even for
		// a failed frame.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (found == null) {
					callback.onDecodeFail();
				} else {
					// The thumbnail is rendered on the main thread, only for frames that held a
					// code.
					int[] pixels = source.renderThumbnail();
					int width = source.getThumbnailWidth();
					Bitmap barcode = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
					// The scale factor is thumbnail width over cropped frame width; a 200-pixel
					// thumbnail of a 400-pixel crop gives 0.5.
					callback.onDecodeSuccess(found, barcode, (float) width / source.getWidth());
				}
			}
		});
	}
}
