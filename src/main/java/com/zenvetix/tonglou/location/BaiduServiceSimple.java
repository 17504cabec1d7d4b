/*
 * Holds one application-wide LocationClient and serves one-shot location requests to weakly held
 * listeners. The instance is itself the SDK listener, and its monitor guards the listener list.
 * init must run before requestLocationOnce, which uses locationClient directly.
 * requestLocationOnce either answers from the cached fix, or queues the listener, asks the client
 * for a fix and schedules a 32000 ms timeout. Whichever of onReceiveLocation or the timeout
 * removes the listener's entry first delivers to it, so each request gets at most one answer.
 */
package com.zenvetix.tonglou.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.util.TimerUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class BaiduServiceSimple implements BDLocationListener {
	/**
	 * Eagerly created singleton; every caller shares the same client, cache and listener list.
	 */
	private final static BaiduServiceSimple instance = new BaiduServiceSimple();

	public interface IBaiduLocationListener {
		void onUpdateBaiduLocation(Location location);
	}

	private Location lastLocation;

	private LocationClient locationClient;

	/**
	 * Pending one-shot listeners. They are guarded by this instance's monitor and cleared in full
	 * on each delivery.
	 */
	private List<WeakReference<IBaiduLocationListener>> locationListeners = new ArrayList<WeakReference<IBaiduLocationListener>>();

	public static final BaiduServiceSimple getInstance() {
		return instance;
	}

	public void init(Context applicationContext) {
		// Only the first call creates the client; later calls are ignored, so the first context
		// and options win. The options allow the cache, use gcj02 coordinates, scan every 45000
		// ms, time out after 30000 ms and set priority 2.
		if (locationClient == null) {
			LocationClientOption option = new LocationClientOption();
			option.disableCache(false);
			option.setAddrType("");
			option.setCoorType("gcj02");
			option.setScanSpan(45000);
			option.setTimeOut(30000);
			option.setPriority(2);

			locationClient = new LocationClient(applicationContext, option);
			locationClient.registerLocationListener(this);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A rejected or null result still drains the list with null, so pending requests fail fast
		// instead of waiting for the timeout.
		if (bdLocation != null && isValidLocation(bdLocation.getLocType())) {
			Location location = new Location("Baidu");
			location.setTime(System.currentTimeMillis());
			location.setLatitude(bdLocation.getLatitude());
			location.setLongitude(bdLocation.getLongitude());
			Bundle extrace = new Bundle();
			extrace.putString("cityCode", bdLocation.getCityCode());
			extrace.putString("city", bdLocation.getCity());
			location.setExtras(extrace);
			lastLocation = location;
			notifyLocationUpdate(location);
		} else {
			notifyLocationUpdate(null);
		}
	}

	/**
	 * Writes one line per result to a folder per day and a file per hour of day, then shows it as
	 * a toast via the application's handler. For example, at 14:05 the line goes to
	 * location_<year_month_day>/14.txt.
	 */
	@SuppressWarnings("unused")
	private void logLocation(final BDLocation bdLocation) {
		long currentTime = System.currentTimeMillis();
		final String x = DateFormat.format("yyyy-MM-dd kk:mm:ss", currentTime)
				+ "\t -- \t"
				+ (bdLocation == null ? "定位失败" : (bdLocation.getLatitude() + ":"
						+ bdLocation.getLongitude() + ":" + bdLocation.getRadius() + ":" + bdLocation
						.getAddrStr()));
		String folder = "location_" + DateFormat.format("yyyy_MM_dd", currentTime);
		String file = DateFormat.format("k", currentTime) + ".txt";
		MainApplication.getInstance().log(folder, file, x);
		MainApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainApplication.getInstance(), x, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void notifyLocationUpdate(Location location) {
		List<WeakReference<IBaiduLocationListener>> currentListners;

		// The copy is taken and the list cleared under the lock that the timeout task also takes,
		// so an entry is claimed either here or by the timeout, never by both.
		synchronized (BaiduServiceSimple.this) {
			currentListners = new ArrayList<WeakReference<IBaiduLocationListener>>(locationListeners);
			locationListeners.clear();
		}

		for (WeakReference<IBaiduLocationListener> listener : currentListners) {
			IBaiduLocationListener l = listener.get();
			if (l != null) {
				l.onUpdateBaiduLocation(location);
			}
		}
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Accepts loc types 61, 65, 66, 68 and 161; every other value is rejected.
	 */
	private boolean isValidLocation(int locType) {
		boolean isValid = false;
		switch (locType) {
		case 61:
		case 65:
		case 66:
		case 68:
		case 161:
			isValid = true;
			break;
		default:
			isValid = false;
		}
		return isValid;
	}

	public void start() {
		if (locationClient != null)
			locationClient.start();
	}

	public void stop() {
		if (locationClient != null)
			locationClient.stop();
	}

	/**
	 * 
	 * @param useCache
	 *            为true且已有定位结果时，直接返回上次定位的位置
	 * @param locationListener
	 *            定位结果回调，超时或失败时回调null
	 */
	public void requestLocationOnce(boolean useCache, IBaiduLocationListener locationListener) {
		// The cache path does not look at the fix's age; LocationManager filters out stale fixes
		// after the callback.
		if (useCache && lastLocation != null) {
			if (locationListener != null)
				locationListener.onUpdateBaiduLocation(lastLocation);
		} else {
			// With a null listener the client is still asked for a fix, but nothing is queued and
			// the timeout does nothing.
			final WeakReference<IBaiduLocationListener> reference = locationListener == null ? null
					: new WeakReference<IBaiduLocationListener>(locationListener);
			if (reference != null)
				synchronized (BaiduServiceSimple.this) {
					locationListeners.add(reference);
				}
			locationClient.requestLocation();

			// Fires 32000 ms after the request, which is 2000 ms past the 30000 ms client timeout
			// set in init. If the entry is still queued, no delivery claimed it, so the listener
			// gets null.
			TimerUtil.schedule(new TimerTask() {
				@Override
				public void run() {
					IBaiduLocationListener l = null;
					if (reference != null) // 在时间内没有得到回调，返回NULL
						synchronized (BaiduServiceSimple.this) {
							// WeakReference does not override equals, so contains and remove match
							// this request's own entry by identity, even if the same listener was
							// queued twice.
							if (locationListeners.contains(reference)) {
								locationListeners.remove(reference);
								// The listener is taken from the captured parameter rather than
								// the weak reference. That capture also keeps the listener
								// strongly reachable while the task is pending.
								l = locationListener;
							}
						}
					if (l != null)
						l.onUpdateBaiduLocation(null);
				}
			}, 32000L);
		}
	}
}
