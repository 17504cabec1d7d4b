package com.zenvetix.tonglou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/** The host's part under Robolectric: launches the app, runs its main looper, starts what it starts. */
public class AppHost {

	public Activity current;

	/** Frames follow the clock, as on a device, so that an endless animation doesn't hold the looper. */
	public AppHost() {
		ShadowChoreographer.setPaused(true);
	}

	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	Activity start(Intent intent) {
		current = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		System.out.println("activity: " + current.getClass().getName());
		return current;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, with the clock, until the activity on top is done or time is up. */
	public Activity runUntil(Predicate<Activity> done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !done.test(current)) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
			} else {
				Thread.sleep(20);
			}
		}
		return current;
	}

	/** Whether the action ends the app's process (System.exit), which the host sees without ending the JVM. */
	public static boolean exits(Runnable action) {
		boolean[] exited = {false};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("the app's process ends");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			if (!exited[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(before);
		}
		return exited[0];
	}

	public File screenshot(File file) throws IOException {
		View root = current.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath() + " at " + SystemClock.uptimeMillis());
		return file;
	}
}
