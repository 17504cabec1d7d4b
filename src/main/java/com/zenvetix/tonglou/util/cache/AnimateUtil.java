package com.zenvetix.tonglou.util.cache;

import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class AnimateUtil {

	public interface IScheduleInterpolatorCallback {
		public void onSchedule(float ratio);

	}

	/**
	 * Runs an animation on the view that reports its progress to the callback,
	 * starting it on the main thread.
	 * 
	 * @param view
	 * @param duration
	 * @param interpolator
	 * @param callback
	 *            the first parameter is current progress, the range is 0f ~ 1f
	 */
	public static void startAutoIncreaseAnimation(final View view, final long duration,
			final Interpolator interpolator, final IScheduleInterpolatorCallback callback) {
		final Runnable job = new Runnable() {

			@Override
			public void run() {
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						// interpolatedTime is already passed through the interpolator, so the
						// callback receives eased progress rather than linear elapsed time.
						callback.onSchedule(interpolatedTime);
					}

				};
				animation.setDuration(duration);
				animation.setInterpolator(interpolator);
				view.startAnimation(animation);
			}
		};
		// Animations have to be started on the main thread. From any other thread the job is
		// posted to the view's queue instead of being run directly.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			job.run();
		} else {
			view.post(new Runnable() {

				@Override
				public void run() {
					job.run();
				}

			});
		}
	}

}
