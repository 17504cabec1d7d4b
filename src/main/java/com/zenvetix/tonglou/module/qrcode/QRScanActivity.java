/*
 * Runs a camera preview on a SurfaceView, hands single preview frames to a background DecodeThread
 * that looks for QR codes, and returns the decoded text, format name and raw bytes to the caller
 * as the activity result. The camera is opened from onResume when the surface already exists, or
 * else from surfaceCreated. onPause stops the preview, sends the decode thread a quit message,
 * waits for it, and closes the driver. Each frame request forwards one frame; a failed decode
 * calls onDecodeFail, which requests the next frame, so frames are pulled one at a time. The
 * scanning flag is shared by the lifecycle methods, the result callback and the indicator
 * animation loop.
 */
package com.zenvetix.tonglou.module.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.qrcode.camera.CameraManager;

import java.io.IOException;

/**
 * camera QR code scan
 * 
 */
public final class QRScanActivity extends CommonActivity implements
		SurfaceHolder.Callback, DecodeThread.DecodeCallback {

	private static final String TAG = "WZ";

	/**
	 * Keys of the result Intent extras; SCAN_RESULT_BYTES is only present when the decoded code
	 * had non-empty raw bytes.
	 */
	public final static String SCAN_RESULT = "SCAN_RESULT";
	public final static String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
	public final static String SCAN_RESULT_BYTES = "SCAN_RESULT_BYTES";

	private CameraManager cameraManager;
	/**
	 * Tells onResume whether to open the camera at once or to wait for surfaceCreated; cleared in
	 * surfaceDestroyed.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;

	private DecodeThread decodeThread;
	/**
	 * While true, the indicator animation reschedules itself every 30 ms; it also stops
	 * restartPreview from starting a second animation loop. Pause, finish and a successful decode
	 * set it false.
	 */
	private boolean scanning;
	private View indicatorView;

	@Override
	public void onCreate(Bundle icicle) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(icicle);

		setContentView(R.layout.activity_qrscan);

		indicatorView = findViewById(R.id.indicator);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new CameraManager is built on each resume because onPause closes the driver of the
		// previous one.
		cameraManager = new CameraManager(getApplication());

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared first so the animation loop stops on its next tick.
		scanning = false;
		cameraManager.stopPreview();
		if (decodeThread != null) {
			// message 2 tells the decode thread to quit
			Message quit = Message.obtain(decodeThread.getHandler(), 2);
			quit.sendToTarget();
			try {
				// Wait at most half a second
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// continue
			}
			// Dropped so that the next initCamera starts a fresh decode thread.
			decodeThread = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		// The callback stays registered while the surface lives, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		scanning = false;
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void finish() {
		scanning = false;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.setTorch(true);
			isHandled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.setTorch(false);
			isHandled = true;
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Handle these events so they don't launch the Camera app
			isHandled = true;
			break;
		// The back key does not set isHandled, so super.onKeyDown also receives it after the
		// cancel result is set.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
		}
		if(!isHandled){
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Guards against opening the camera twice when a surface callback arrives after onResume
		// already did so.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Implementation of SurfaceHolder.Callback.surfaceDestroyed()
	 * 
	 * @param holder
	 *            The SurfaceHolder whose surface is being destroyed.
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Called when a code has been decoded from a camera frame; stops the
	 * scanning animation and returns the result to the caller.
	 * @see com.zenvetix.tonglou.module.qrcode.DecodeThread.DecodeCallback#onDecodeSuccess(com.google.zxing.Result, android.graphics.Bitmap, float)
	 */
	@Override
	public void onDecodeSuccess(Result result, Bitmap barcode,
			float scaleFactor) {
		scanning = false;
		inactivityTimer.onActivity();
		Intent data = new Intent();
		data.putExtra(SCAN_RESULT, result.getText());
		data.putExtra(SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
		
		byte[] codeBytes = result.getRawBytes();
		if (codeBytes != null && codeBytes.length > 0){
			data.putExtra(SCAN_RESULT_BYTES, codeBytes);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onDecodeFail() {
		// Requests the next frame, so decoding keeps going one frame at a time until a code is
		// found.
		restartPreview();
	}

	/**
	 * Opens the camera on the given surface and starts decoding.
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A second call while the camera is open returns early and does not request another frame.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Only null after a pause or on first start, so one decode thread serves the whole
			// resumed session.
			if (decodeThread == null) {
				decodeThread = new DecodeThread(cameraManager,
						BarcodeFormat.QR_CODE, this);
				decodeThread.start();
			}
			// restartPreview must come after the thread is started, because it reads
			// decodeThread's handler to forward the frame.
			cameraManager.startPreview();
			cameraManager.setCameraDisplayOrientation(getWindowManager()
					.getDefaultDisplay().getRotation());
			restartPreview();
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			// Any I/O or runtime failure during setup leads to a dialog that ends the activity.
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both the OK button and cancelling the dialog finish the activity, so the user always
		// leaves the scan screen.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Asks the camera for one preview frame to decode and, if the animation is not already
	 * running, starts the sweeping indicator.
	 */
	public void restartPreview() {
		cameraManager.requestPreviewFrame(new Camera.PreviewCallback() {
			/**
			 * Handler that receives one preview frame; it is set to null
			 * after that so no further frame is sent
			 */
			private Handler previewHandler = decodeThread.getHandler();

			@Override
			/**
			 * this method is called when each frame is finished
			 */
			public void onPreviewFrame(byte[] data, Camera camera) {
				Point cameraResolution = cameraManager.getCameraResolution();
				Handler thePreviewHandler = previewHandler;
				if (cameraResolution != null && thePreviewHandler != null) {
					// The focus area's bounds in its parent are passed to setFramingRect on every
					// frame, so the decode region follows the on-screen frame.
					View focusArea = findViewById(R.id.focus_area);
					Rect focusRect = new Rect(focusArea.getLeft(),
							focusArea.getTop(), focusArea.getRight(),
							focusArea.getBottom());
					cameraManager.setFramingRect(focusRect);
					// message 1 asks the decode thread to decode the frame
					Message message = thePreviewHandler.obtainMessage(
							1, cameraResolution.x,
							 cameraResolution.y, data);
					message.sendToTarget();
					previewHandler = null;
				} else {
					Log.d(TAG,
							"Got preview callback, but no handler or resolution available");
				}
			}
		});
		if (!scanning) {
			scanning = true;

			final int startY = (int) indicatorView.getTranslationY();
			final long startTime = SystemClock.uptimeMillis();

			final Handler handler = new Handler();
			handler.post(new Runnable() {
				int totalH = 0;
				
				@Override
				public void run() {
					if (scanning) {
						
						if (totalH == 0){
							// The sweep length is twice the travel distance, one way down plus one
							// way back. It is computed lazily and retried on the next tick while
							// layout still gives zero.
							totalH = ((View)indicatorView.getParent()).getHeight() - indicatorView.getHeight();
							totalH *= 2;
						}

						if (totalH > 0){
							// A full sweep takes 5000 ms. With a 300 px travel, totalH is 600: at
							// 1250 ms from startY 0 the value is 150. At 3750 ms it is 450, which
							// folds to 600-450 = 150 on the way back, giving a triangle wave.
							int tempY = (int)(startY + (SystemClock.uptimeMillis() - startTime) / 5000.0 * totalH);
							tempY %= totalH;
							if (tempY > totalH / 2){
								tempY = totalH - tempY;
							}

							final int lastY = tempY;
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// new Handler() binds to the looper of the thread that called
									// restartPreview, so the view change is posted to the UI
									// thread.
									indicatorView.setTranslationY(lastY);	
								}
							});
						}
						
						// The loop ends by not rescheduling once scanning turns false.
						handler.postDelayed(this, 30);
					}
				}
			});
		}
	}

}
