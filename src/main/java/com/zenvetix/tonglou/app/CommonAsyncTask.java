/*
 * Lets an AsyncTask be started from any thread: executeAsyncTask moves the start onto the main
 * looper when needed, and executeAsyncTaskImpl then picks the thread-pool executor on Honeycomb
 * and later. executeAsync wraps a Runnable in a one-off task and does nothing for null.
 */
package com.zenvetix.tonglou.app;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public final void executeAsyncTask(final Params... params) {
		// AsyncTask has to be started on the main thread, so calls from other threads are posted
		// there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Runnable run = new Runnable() {
				public void run() {
					executeAsyncTaskImpl(params);
				}
			};
			new Handler(Looper.getMainLooper()).post(run);
		} else {
			executeAsyncTaskImpl(params);
		}
	}

	@SuppressLint("NewApi")
	private void executeAsyncTaskImpl(Params... params) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the pool is chosen
		// explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	public static void executeAsync(final Runnable runnable) {
		/**
		 * 工具化AsyncTask
		 */
		if (runnable != null) {
			CommonAsyncTask<Void, Void, Void> task = new CommonAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					runnable.run();
					return null;
				}
			};
			task.executeAsyncTask();
		}
	}
}
