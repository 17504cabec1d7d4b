package com.zenvetix.tonglou.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One background timer shared by the app's delayed and repeated tasks. exit() cancels them all.
 */
public class TimerUtil {

	private static Timer timer;

	public static synchronized void init() {
		if (timer == null) {
			timer = new Timer("TimerUtil", true);
		}
	}

	public static synchronized void exit() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static synchronized void schedule(TimerTask task, long delay) {
		init();
		timer.schedule(task, delay);
	}

	public static synchronized void schedule(TimerTask task, long delay, long period) {
		init();
		timer.schedule(task, delay, period);
	}
}
