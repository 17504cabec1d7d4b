/*
 * Application subclass that holds process-wide state: a static self reference, a trimmed version
 * string, the list of open activities and a screen on/off flag fed by a broadcast receiver
 * registered in onCreate. startApp creates a GlobalHelper that watches for the bad SSO token
 * notification and, on the main thread, alerts the newest tracked activity, logs out and schedules
 * a relaunch. exit finishes the tracked activities and releases that helper, then either flushes
 * logs on a background thread or stores logs and kills the process. logException and log write
 * crash reports and appended text files under external storage.
 */
package com.zenvetix.tonglou.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;
import com.zenvetix.tonglou.util.cache.UrlCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * 应用程序
 * 
 */
public class MainApplication extends FrontiaApplication {

	/**
	 * 当前安装版本
	 */
	private static String packageVersion;

	/**
	 * Set in onCreate before anything else reads it; getInstance returns null until then.
	 */
	private static MainApplication application;

	/**
	 * Activities in the order addActivity was called, so GlobalHelper treats the last element as
	 * the foreground one; entries stay until removeActivity or exit clears them.
	 */
	private List<Activity> listActivity = new ArrayList<Activity>();
	/**
	 * Created by startApp and set back to null by exit, so the SSO token observer exists only
	 * between those two calls.
	 */
	private GlobalHelper helper = null;
	private boolean isRunning = false;
	/**
	 * Static count of exit calls that survives startApp/exit cycles within the process; exit uses
	 * it to decide when to kill the process.
	 */
	private static int exitTimes;
	/**
	 * Written only by ScreenStatusListener; it stays false until the first screen-off broadcast
	 * arrives.
	 */
	private boolean isScreenOff = false;
	private Handler handler;

	ScreenStatusListener screenStatusListener = new ScreenStatusListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before initPackageVersion, which reaches the package manager through
		// this static field rather than through this.
		application = this;
		// 设置版本号
		packageVersion = initPackageVersion();

		// 初始化LocationManager
		LocationManager.getInstance().init(this);
		registScreenStatusListener(this, screenStatusListener);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops the in-memory URL cache entries first, then asks the VM to collect.
		UrlCacheManager.getInstance().cleanupMemory();
		System.gc();
	}

	public static MainApplication getInstance() {
		return application;
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public static String getPackageVersion() {
		return packageVersion;
	}

	/**
	 * 初始化versionName
	 * 
	 * @return
	 */
	private String initPackageVersion() {
		// Stays empty if the package info cannot be read; if an exception comes after versionName
		// is assigned, the untrimmed name is returned.
		String versionName = "";
		try {
			PackageManager pm = application.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
			// 只取前三位, 即如"1.12.3", 第3个.后面不再显示
			StringTokenizer st = new StringTokenizer(versionName, ".");
			int count = 0;
			// 致少要显示前三个, 即使后面为0也显示
			final int POINT_COUNT = 2;
			StringBuffer sb = new StringBuffer();
			while (st.hasMoreTokens()) {
				count++;
				String temp = st.nextToken();
				sb.append(temp);
				if (count == POINT_COUNT + 1) {
					break;
				}
				sb.append('.');
			}
			versionName = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/***
	 * 启动应用程序
	 */
	public void startApp() {
		packageVersion = initPackageVersion();// 获取当前版本号
		// Constructing GlobalHelper registers it with NotificationCenter; exit releases it.
		helper = new GlobalHelper();
		isRunning = true;
	}

	/**
	 * 应用程序是否还在运行
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return isRunning;
	}

	public boolean isExit() {
		return !isRunning;
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// There is no duplicate check, so the same activity added twice is listed twice and remove
		// takes out one occurrence.
		listActivity.add(activity);
	}

	public void removeActivity(Activity activity) {
		listActivity.remove(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 * @param excludes 不需要finish的activity的类
	 */
	public void finishActivities(Class<?>... excludes) {
		// Any exception ends the loop and is only printed, so activities after the failing one
		// stay open.
		try {
			for (Activity activity : listActivity) {
				boolean find = false;
				// Matching uses isInstance, so an excluded class also protects its subclasses;
				// called with no arguments, every tracked activity is finished.
				for (Class<?> clazz : excludes) {
					if (clazz.isInstance(activity)) {
						find = true;
						break;
					}
				}
				
				if (!find) {
					// 取消Activity动画
					activity.overridePendingTransition(0, 0);
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Class names in list order, with duplicates included.
	 */
	public List<String> getRunningActivityNames(){
		List<String> runningActivityNames = new ArrayList<String>();
		for (Activity activity : listActivity) {
			runningActivityNames.add(activity.getClass().getName());
		}
		
		return runningActivityNames;
	}

	/**
	 * 彻底退出
	 * 
	 * @param isForced 强制退出
	 */
	public void exit(boolean isForced) {
		try {
			// e.g. the first four non-forced calls only send logs and the fifth stores logs and
			// kills the process; a forced call kills whatever the count.
			exitTimes++;
			// The loop runs over a copy, so it does not depend on listActivity staying unchanged
			// while activities finish.
			List<Activity> list = new ArrayList<Activity>();
			list.addAll(listActivity);
			for (Activity activity : list) {
				activity.finish();
			}

			if (helper != null) {
				helper.release();
			}
			listActivity.clear();
			isRunning = false;
			helper = null;
		} finally {
			// Runs in finally, so the kill-or-flush decision is made even if finishing activities
			// or releasing the helper throws.
			if (exitTimes % 5 == 0 || isForced) {//强制退出的时候或者每5次的倍数才退出
				// 存储useraction log
				storeLogs();
				// storeLogs runs first because the in-memory logs end with the process.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);// clear out of memory
			} else {
				// Flushes on a new thread so exit returns without waiting for the upload.
				sendLogs();
			}

		}
	}

	/** 
	 * 存储内存中的日志到本地
	 */
	private void storeLogs() {
		Logger.storeLogsInMemory(this);
	}

	/**
	 * flush本地日志到服务器
	 */
	private void sendLogs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.flush(MainApplication.this);
			}
		}).start();
	}

	private class GlobalHelper implements Observer {

		GlobalHelper() {
			NotificationCenter.getInstance().registerObserver(this, "NOTIFICATION_BAD_SSO_TOKEN");
		}

		/**
		 * The activity that last showed the alert; a repeat notification while the same activity
		 * is on top shows no second dialog.
		 */
		private Context lastContext;

		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof NotificationCenter.INotification) {
				final NotificationCenter.INotification notify = (NotificationCenter.INotification) data;
				if ("NOTIFICATION_BAD_SSO_TOKEN".equals(notify.getName())) {
					// Posted to the main looper so the dialog is built on the UI thread, whatever
					// thread delivered the notification.
					getHandler().post(new Runnable() {
						public void run() {
							try {
								if (MainApplication.this.listActivity.size() > 0) {
									// The most recently added tracked activity hosts the alert.
									final Context currentCurrent = MainApplication.this.listActivity.get(MainApplication.this.listActivity.size() - 1);
									if (currentCurrent != null && lastContext != currentCurrent) {
										lastContext = currentCurrent;
										ViewUtil.showAlert(lastContext, "您的账号在另外一台设备登录，请留意账号安全", "我知道了", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 退出登录后再退出程序
												FlowUtil.startLogout(lastContext, new Runnable() {
													@Override
													public void run() {
														//15秒后启动程序
														AlarmManager alarmManager = (AlarmManager) lastContext.getSystemService(Context.ALARM_SERVICE);
														// The runnable handed to startLogout builds a
														// PendingIntent from the package's launch intent and
														// sets a one-shot ELAPSED_REALTIME alarm 15 * 1000
														// ms after the current time since boot; this alarm
														// type does not wake the device.
														PendingIntent pendingIntent = PendingIntent.getActivity(lastContext, 0, lastContext.getPackageManager().getLaunchIntentForPackage(lastContext.getPackageName()), 0);
														alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15 * 1000, pendingIntent);
													}
												});
											}
										});

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}

		/**
		 * Called by exit so that notifications stop reaching a helper from an earlier run.
		 */
		protected void release() {
			NotificationCenter.getInstance().removeObserver(this);
		}
	}

	/**
	 * Created on first use on the main looper and reused for later posts.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public boolean isScreenOff() {
		return isScreenOff;
	}

	public class ScreenStatusListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action leaves the flag unchanged.
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 开屏
				isScreenOff = false;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 锁屏
				isScreenOff = true;
			}
		}
	}

	/**
	 * 注册屏幕锁屏监听
	 * 
	 * @param context
	 * @param screenListener
	 */
	private void registScreenStatusListener(Context context, ScreenStatusListener screenListener) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			// Registered on the context passed in, which onCreate passes as the application
			// itself; a failure is only printed.
			context.registerReceiver(screenListener, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解除屏幕锁屏监听
	 * 
	 * @param context
	 * @param screenListener
	 */
	private void unRegistScreenStatusListener(Context context, ScreenStatusListener screenListener) {
		try {
			context.unregisterReceiver(screenListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logException() {
		// The handler in place before this call is kept and invoked last, so the earlier crash
		// handling still runs after the report is written.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if (ex != null) {
					// 记录crash日志到sd卡里面
					try {
						// The report holds the message, the localized message, the cause and one
						// stack frame per line; it is saved as UTF-8 in a file named after the
						// current millisecond.
						StringBuilder sb = new StringBuilder();
						sb.append("message:\t" + ex.getMessage());
						sb.append("\nlocalizedMessage:\t" + ex.getLocalizedMessage());
						if (ex.getCause() != null) {
							sb.append("\ncause:\n" + ex.getCause().toString());
						}
						StackTraceElement[] ste = ex.getStackTrace();
						if (ste != null) {
							sb.append("\nstrack trace:\n");
							for (StackTraceElement s : ste) {
								sb.append(s.toString() + "\n");
							}
						}
						File folder = new File(Environment.getExternalStorageDirectory(), "同楼拼车_crash_log");
						if (!folder.exists()) {
							folder.mkdirs();
						}
						File file = new File(folder, System.currentTimeMillis() + ".txt");
						FileUtil.save(file, sb.toString().getBytes("utf-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				ex.printStackTrace();
				try {
					// The toast uses the application instance; a failure to show it is caught so
					// the chained handler still runs.
					Toast.makeText(MainApplication.getInstance(), "crash log 已记录 : 目录在sd卡‘同楼拼车_crash_log’中", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Finishes every tracked activity, because no classes are excluded.
				finishActivities();
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * 追加日志到sd卡文件
	 */
	public void log(String folderName, String fileName, String message) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), "同楼拼车_log");
			// A non-empty folderName adds a subfolder; null or empty writes directly into the base
			// log folder.
			if (folderName != null && folderName.length() > 0) {
				folder = new File(folder, folderName);
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A null fileName gives a new timestamp-named file on each call; a fixed name gathers
			// every call in one file, because the stream opens in append mode.
			fileName = fileName == null ? System.currentTimeMillis() + ".txt" : fileName; 
			// Ends each message with a newline so appended messages stay on separate lines;
			// message itself must not be null.
			message = message.endsWith("\n") ? message : message + "\n"; 
			File file = new File(folder, fileName);
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(message.getBytes("utf-8"));
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
