package com.zenvetix.tonglou.module.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, so the camera does not stay on. The
 * count runs only while the screen is resumed.
 */
final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/**
	 * Starts the count again from now.
	 */
	void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void onResume() {
		onActivity();
	}

	void onPause() {
		handler.removeCallbacks(finishTask);
	}

	void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
