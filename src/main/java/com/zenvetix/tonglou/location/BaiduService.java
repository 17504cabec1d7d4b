/*
 * Wraps a LocationClient so that callers can ask for a location fix and receive it through
 * IBaiduLocationListener. requestLocation answers at once from the cached lastLocation when there
 * is one. Otherwise it queues the listener in the inner callback, applies the options and asks the
 * client for a fix. If the client reports that it is not started, it starts the client on the main
 * looper and asks again. The callback turns each valid result into an android Location, caches it,
 * and hands it (or null for a rejected result) to the queued listeners in one batch, then empties
 * the queue. Listeners are held weakly, so each caller must keep its own reference until it is
 * called back.
 */
package com.zenvetix.tonglou.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaiduService 
{
	/**
	 * Called at most once per queued request; the argument is null when the SDK delivered null or
	 * a loc type that isValidLocation rejects.
	 */
	public interface IBaiduLocationListener
	{
		void onUpdateBaiduLocation(Location location);
	}
	
	// requestLocation() 返回码
	//1：定位服务未启动
	//2：没有注册监听
	//6：请求过于频繁
	
	private final static int SERVICE_NOT_START = 1;
	
	private final static int SERVICE_NO_LISTENER = 2;
	
	private final static int REQUEST_FREQUENTLY = 6;
	
	private final static int REQUEST_OK = 0;
	
	/**
	 * Set only from a valid fix and never cleared, so once it is filled every later
	 * requestLocation is answered from it without a new request.
	 */
	private Location lastLocation;
	private BaiduServiceCallback locationCallBack;
	private LocationClient locationClient;
	
	/**
	 * Registers the one callback at construction but does not start the client, which is why
	 * requestLocation has to handle the SERVICE_NOT_START code.
	 */
	public BaiduService (Context context) 
	{
		locationClient = new LocationClient(context);
		locationCallBack = new BaiduServiceCallback();
		locationClient.registerLocationListener(locationCallBack);
	}
	
	public Location getLastLocation (){
		return lastLocation;
	}
    
	/**
	 * Returns true only for loc types 61, 65 and 161; every other value, including the listed 62
	 * and 63, gives false.
	 */
	private boolean isValidLocation (int locType)
	{
		boolean isValid = false;
		switch (locType) {
		case 61:
		case 65:
		case 161:
			isValid = true;
			break;
		case 62:
		case 63:
			isValid = false;
			break;
		}
		return isValid;
	}
	
	public void requestLocation(IBaiduLocationListener locationListener)
	{
		// A cached fix short-circuits the request: the listener is called synchronously on the
		// caller's thread and is never queued.
		if (lastLocation != null)
		{
			if (locationListener != null)
				locationListener.onUpdateBaiduLocation(lastLocation);
		}
		else
		{
			setupLocationOption();
			// The listener is queued before requestLocation so that a quick result still finds it;
			// addLocationListener ignores a null listener.
			locationCallBack.addLocationListener(locationListener);
			final int baiduRespCode = locationClient.requestLocation();
			switch (baiduRespCode) {
			// The client is started and the request repeated on the main looper thread; the
			// listener stays queued meanwhile.
			case SERVICE_NOT_START:
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						startBaiduService();
						int baiduRespCode = locationClient.requestLocation();
						Log.v("lanxz", "baidu:" + baiduRespCode);
					}
				});
				break;

			case SERVICE_NO_LISTENER:
				// Re-registers the callback and retries once; the retry's return code is not
				// checked.
				locationClient.registerLocationListener(locationCallBack);
				locationClient.requestLocation();
				break;

			// For other codes, such as REQUEST_FREQUENTLY, the listener stays queued and is served
			// by whatever result the callback next receives.
			default:
				break;
			}	
		}
	}
	
	public void stop ()
	{
		if (locationClient != null)
		{
			// After unregistering, queued listeners receive nothing further.
			locationClient.unRegisterLocationListener(locationCallBack);
			locationClient.stop();
		}
	}
	
	private void setupLocationOption ()
	{
		// Disables the cache, enables GPS, uses gcj02 coordinates, scans every 60000 ms and sets
		// priority 1; each request replaces the client's options with a fresh object.
		LocationClientOption option = new LocationClientOption();
		option.disableCache(true);
		option.setOpenGps(true);
		option.setAddrType("");
		option.setCoorType("gcj02");
		option.setScanSpan(60000);
		option.setPriority(1);
		locationClient.setLocOption(option);
	}
	
	private void startBaiduService ()
	{
		setupLocationOption();
		locationClient.start();
	}
	
	public void start ()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				startBaiduService();
			}
		});
	}
	
	public boolean isStarted ()
	{
		if (locationClient != null)
			return locationClient.isStarted();
		else
			return false;
	}
	
	private class BaiduServiceCallback implements  BDLocationListener
	{
		private List<WeakReference<IBaiduLocationListener>> locationListeners = new ArrayList<WeakReference<IBaiduLocationListener>>();
		
		/**
		 * Synchronized on the callback instance, the same lock that notifyLocationUpdate takes
		 * while draining the list.
		 */
		public synchronized void addLocationListener(IBaiduLocationListener locationListener){
			if(locationListener != null){
				locationListeners.add(new WeakReference<BaiduService.IBaiduLocationListener>(locationListener));
			}
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) 
		{
			// Valid and invalid results both drain the queue, so a waiting listener gets either a
			// Location or null, never both.
			if (bdLocation != null 
					&& isValidLocation(bdLocation.getLocType ()))
			{
				Location location = new Location("Baidu");
				// The time stamp is the moment of receipt, not a time taken from the BDLocation.
				location.setTime(System.currentTimeMillis());
				location.setLatitude(bdLocation.getLatitude());
				location.setLongitude(bdLocation.getLongitude());
				Bundle extrace = new Bundle();
				extrace.putString("cityCode", bdLocation.getCityCode());
				extrace.putString("city", bdLocation.getCity());
				location.setExtras(extrace);
				lastLocation = location;
				notifyLocationUpdate(location);
			}
			else 
				notifyLocationUpdate(null);
		}
		
		private void notifyLocationUpdate(Location location) {
			List<WeakReference<IBaiduLocationListener>> currentListners;
			
			// The list is copied and cleared under the lock, then listeners are called outside it.
			// A listener can therefore queue a new request from inside its callback without
			// blocking, and this delivery will not call it again.
			synchronized (BaiduServiceCallback.this) {
				currentListners = new ArrayList<WeakReference<IBaiduLocationListener>>(locationListeners);
				locationListeners.clear();
			}

			for (WeakReference<IBaiduLocationListener> listener : currentListners) {
				// An entry whose referent has been collected is dropped without a call.
				IBaiduLocationListener l = listener.get();
				if (l != null) {
					l.onUpdateBaiduLocation(location);
				}
			}
		}
		
	}
}
