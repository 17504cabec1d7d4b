package com.zenvetix.tonglou.module.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for scanning: opens it on a preview surface, hands out single preview
 * frames, switches the torch and crops frames to the framing rect, which is given in the preview
 * view's coordinates.
 */
public final class CameraManager {

	private final Context context;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private Point cameraResolution;
	private Rect framingRect;
	private int displayOrientation;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No camera on " + context.getPackageName());
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		surfaceHolder = holder;
		Camera.Parameters parameters = theCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			theCamera.setParameters(parameters);
		}
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Turns the preview to match the display rotation (a Surface.ROTATION_* value) for the back
	 * camera.
	 */
	public synchronized void setCameraDisplayOrientation(int rotation) {
		if (camera == null) {
			return;
		}
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
				: rotation == Surface.ROTATION_270 ? 270 : 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		displayOrientation = (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(displayOrientation);
	}

	/**
	 * The callback gets the next preview frame only; each further frame must be asked for again.
	 */
	public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	public synchronized Point getCameraResolution() {
		return cameraResolution;
	}

	public synchronized void setFramingRect(Rect framingRect) {
		this.framingRect = framingRect;
	}

	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The frame cropped to the framing rect, mapped from view to frame coordinates through the
	 * display orientation. Without a usable rect the whole frame is used.
	 */
	public synchronized PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect crop = new Rect(0, 0, width, height);
		Rect view = surfaceHolder == null ? null : surfaceHolder.getSurfaceFrame();
		if (framingRect != null && view != null && view.width() > 0 && view.height() > 0) {
			int w = view.width();
			int h = view.height();
			Rect r = framingRect;
			Rect p = displayOrientation % 180 == 0
					? new Rect(r.left * width / w, r.top * height / h, r.right * width / w, r.bottom * height / h)
					: new Rect(r.top * width / h, r.left * height / w, r.bottom * width / h, r.right * height / w);
			// The frame is shown turned clockwise by displayOrientation, so some axes run backwards.
			if (displayOrientation == 90 || displayOrientation == 180) {
				p.set(p.left, height - p.bottom, p.right, height - p.top);
			}
			if (displayOrientation == 180 || displayOrientation == 270) {
				p.set(width - p.right, p.top, width - p.left, p.bottom);
			}
			if (p.intersect(crop) && !p.isEmpty()) {
				crop = p;
			}
		}
		return new PlanarYUVLuminanceSource(data, width, height, crop.left, crop.top, crop.width(), crop.height(), false);
	}
}
