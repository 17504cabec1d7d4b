/*
 * Drives the QR scan activity with a simulated back camera and synthetic preview frames. It checks
 * that the scan finishes with the decoded text, the format name and non-empty raw bytes. The
 * camera is reached through reflection on private fields, and frame() builds each image.
 */
package com.zenvetix.tonglou.module.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;

public class QRScanTest extends ServerTest {

	@Test
	public void aPreviewFrameWithACodeEndsTheScanWithItsText() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		// The camera must be registered before the activity opens it.
		ShadowCamera.addCameraInfo(0, back);
		QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
		// The surface callback is invoked directly; the camera field is read only after it.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		Camera camera = (Camera) field(field(scan, "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = "http://127.0.0.1/invite?code=TL2024";
		// The first frame is plain grey with no code.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		byte[] code = frame(text, size.width, size.height);
		// the next frame is asked for only once the empty one is done
		idleUntil(() -> {
			// The coded frame is fed again on each poll until the activity finishes.
			shadowOf(camera).invokePreviewCallback(code);
			return scan.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra(QRScanActivity.SCAN_RESULT));
		assertEquals("QR_CODE", shadowOf(scan).getResultIntent().getStringExtra(QRScanActivity.SCAN_RESULT_FORMAT));
		assertTrue(shadowOf(scan).getResultIntent().getByteArrayExtra(QRScanActivity.SCAN_RESULT_BYTES).length > 0);
	}

	/** A YUV420sp preview frame: grey, with the code (when given) drawn at its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// YUV420sp size is a full luma plane plus half as much chroma, e.g. 480x320 gives 153600 +
		// 76800 = 230400 bytes.
		byte[] yuv = new byte[width * height * 3 / 2];
		// 128 is mid grey in luma and neutral in chroma.
		Arrays.fill(yuv, (byte) 128);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					// Writes only the luma plane, centred with offsets (height-200)/2 rows and
					// (width-200)/2 columns. Set modules are black (0) and the rest white (255).
					// Width and height must be at least 200.
					yuv[(y + (height - 200) / 2) * width + x + (width - 200) / 2] = (byte) (m.get(x, y) ? 0 : 255);
				}
			}
		}
		return yuv;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks at the runtime class only, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
