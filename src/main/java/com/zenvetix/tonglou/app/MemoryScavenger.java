/*
 * Background housekeeping that watches activity pause and resume notifications and runs a scan
 * thread, which wakes every 15 minutes or at once when a pause is announced. The shared instance
 * also serves as the monitor: update notifies it on a pause and ScanThread waits on it. When woken
 * while the app is in the background, the thread either saves user, place and chat data (only if
 * logged in) and clears caches, when the pause is recent, or exits the app, once the last pause is
 * over two minutes old. start registers the observer and spawns the thread; stop unregisters and
 * flags the thread to end.
 */
package com.zenvetix.tonglou.app;

import android.app.Activity;
import android.util.Log;

import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.module.address.HistoryPlacemarkManager;
import com.zenvetix.tonglou.ui.ImageManager;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.cache.UrlCacheManager;

import java.util.Observable;
import java.util.Observer;

/**
 * 内存清扫者
 * 
 */
public class MemoryScavenger implements Observer {

	/**
	 * Taken from the object of the latest resume notification; it is the context used for storing
	 * data and for exit.
	 */
	private Activity currentActivity;
	private boolean isActivityPaused;
	/** Activity goto backgound last time */
	private long lastPauseTime;
	private ScanThread scanThread;
	private static MemoryScavenger instance = new MemoryScavenger();

	private MemoryScavenger() {
	}

	public static MemoryScavenger getInstance() {
		if (instance == null) {
			instance = new MemoryScavenger();
		}
		return instance;
	}

	/**
	 * Calls stop first, so a repeated start leaves one registration and flags the earlier thread
	 * to end before spawning a new one.
	 */
	public void start() {
		stop();
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_ACTIVITY_PAUSED");
		NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_ACTIVITY_RESUMED");
		scanThread = new ScanThread();
		scanThread.start();
	}

	public void stop() {
		NotificationCenter.getInstance().removeObserver(this);
		if (scanThread != null) {
			scanThread.cancel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object data) {
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notify = (NotificationCenter.INotification) data;
			if ("NOTIFICATION_ACTIVITY_PAUSED".equals(notify.getName())) {
				isActivityPaused = true;
				// ScanThread compares this timestamp against the two-minute limit; the notify
				// wakes the thread from its 15-minute wait so it acts on this pause at once.
				lastPauseTime = System.currentTimeMillis();
				synchronized (MemoryScavenger.instance) {
					MemoryScavenger.instance.notify();
				}
			} else if ("NOTIFICATION_ACTIVITY_RESUMED".equals(notify.getName())) {
				// A resume only clears the flag; the thread keeps its schedule and does nothing on
				// wakes while not paused.
				isActivityPaused = false;
				currentActivity = (Activity) notify.getObejct();
			}
		}
	}

	class ScanThread extends Thread {
		boolean isCancel;
		final static long INTERVAL = 15 * 60 * 1000;// 15分钟扫描一次
		final static long ACTIVITES_PAUSE_EXIT_INTERVAL = 2 * 60 * 1000;//  2分钟后，都在后台，退出应用
		void cancel() {
			isCancel = true;
		}

		/**
		 * Fixed 2-second pause, used once at start and after every wake.
		 */
		void sleep() {
			try {
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			Log.d("WZ", "MemoryScavenger ::: start");

			sleep();
			while (!isCancel) {
				synchronized (MemoryScavenger.instance) {
					try {
						// Returns when INTERVAL has passed or when update notifies on a pause.
						MemoryScavenger.instance.wait(INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sleep();

				// Checked after waiting, so a stop that arrives during the wait ends the loop
				// without doing any work.
				if (isCancel) {
					break;
				}

				if (isActivityPaused) {// 在后台
					// e.g. a pause wakes the thread and the 2-second sleep follows, so elapsed is
					// about 2000 ms, under 120000, and memory is cleaned; if the app stays paused,
					// the next 15-minute wake finds more than two minutes elapsed and exits.
					if (System.currentTimeMillis() - lastPauseTime > ACTIVITES_PAUSE_EXIT_INTERVAL) {//退出应用
						FlowUtil.startExit(currentActivity, true);
						Log.d("WZ", "MemoryScavenger ::: go background over 2 minutes, exit");
					} else {
						Log.d("WZ", "MemoryScavenger ::: cleanup memory here");
						//清理内存
						if (LoginManager.getInstance().isLoginSuccess()) {
							UserManager.getInstance().store(currentActivity);
							HistoryPlacemarkManager.getInstance().store(currentActivity);
							ChatManager.getInstance().store(currentActivity);
						}

						UrlCacheManager.getInstance().cleanupMemory();

						//图片
						ImageManager.getInstance().clear();

						System.gc();
					}
				}
			}
			Log.d("WZ", "MemoryScavenger ::: exit");
		}
	}

}
