/*
 * Application-facing layer over the BaiduServiceSimple singleton. It forwards init, start and
 * stop, and passes delivered fixes on only if they are under five minutes old, null otherwise.
 * Static helpers build Location objects from coordinates, compare them and measure straight-line
 * distance between placemarks. requstRgc turns a Location into a PlacemarkBean through the map
 * provider's geocoder. init must run before the request methods, because they reach the client
 * through BaiduServiceSimple.
 */
package com.zenvetix.tonglou.location;

import android.content.Context;
import android.location.Location;

import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.ui.map.IGeocoder;
import com.zenvetix.tonglou.ui.map.ReverseGeocodeResult;

public class LocationManager {
	public interface ILocationListener {
		/**
		 * 回调函数可能在子线程中被调用
		 * 
		 * @param location
		 *            null表示无效定位
		 */
		void onUpdateLocation(Location location);
	}

	private static LocationManager instance = new LocationManager();

	private BaiduServiceSimple baiduLocationService = BaiduServiceSimple.getInstance();

	/**
	 * Makes repeated start or stop calls reach the service only on a change of state; the flag is
	 * not synchronized.
	 */
	private boolean isStart;

	public static LocationManager getInstance() {
		return instance;
	}

	public void init(Context applicationContext) {
		initBaiduLocationService(applicationContext);
	}

	public void start() {
		if (!isStart) {
			isStart = true;
			if (baiduLocationService != null) {
				baiduLocationService.start();
			}
		}
	}

	public void stop() {
		if (isStart) {
			isStart = false;
			if (baiduLocationService != null) {
				baiduLocationService.stop();
			}
		}
	}

	private void initBaiduLocationService(Context applicationContext) {
		baiduLocationService.init(applicationContext);
	}

	/**
	 * @param locationListener
	 *            要在异步线程中回调
	 */
	public void requestLocationOnce(final ILocationListener locationListener) {
		// Defaults to accepting a cached fix.
		requestLocationOnce(true, locationListener);
	}

	/**
	 * @param useCache
	 *            为true且已有定位结果时，使用上次定位结果
	 * @param locationListener
	 *            要在异步线程中回调
	 */
	public void requestLocationOnce(boolean useCache, final ILocationListener locationListener) {
		baiduLocationService.requestLocationOnce(useCache, new BaiduServiceSimple.IBaiduLocationListener() {
			@Override
			public void onUpdateBaiduLocation(Location location) {
				if (locationListener != null) {
					// A fresh SDK fix is stamped at receipt and always passes; the age check
					// mainly rejects a cached fix older than five minutes.
					locationListener.onUpdateLocation(isLocationAvailable(location) ? location
							: null);
				}
			}
		});
	}

	public Location getLastAvaiableLocation() {
		Location lastLoc = baiduLocationService.getLastLocation();
		return isLocationAvailable(lastLoc) ? lastLoc : null;
	}

	private boolean isLocationAvailable(Location location) {
		// Uses a 300000 ms window: a fix stamped 299 s ago is available, one stamped 300 s ago is
		// not, and null is never available.
		return location == null ? false : (System.currentTimeMillis() - location.getTime()) < 5 * 60 * 1000;
	}

	public static Location createLocation(double latitude, double longitude) {
		Location location = new Location("tonglou");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public static boolean isSameLocation(Location l1, Location l2, boolean compareAltitude) {
		// Compares coordinates with exact double equality, so two fixes a tiny fraction of a
		// degree apart count as different; a null on either side gives false.
		boolean ret = (l1 == null || l2 == null) ? false : (l1.getLatitude() == l2.getLatitude())
				&& l1.getLongitude() == l2.getLongitude();
		if (ret) {
			// When altitude is compared, it must also match exactly.
			ret = !compareAltitude || (compareAltitude && l1.getAltitude() == l2.getAltitude());
		}
		return ret;
	}

	/**
	 * 直线距离
	 */
	public static float distance(PlacemarkBean p1, PlacemarkBean p2) {
		// Returns 0 when either placemark is null, the same value as for two identical points;
		// distanceTo gives meters.
		float distance = 0;
		if (p1 != null && p2 != null) {
			Location l1 = createLocation(p1.getLat(), p1.getLon());
			Location l2 = createLocation(p2.getLat(), p2.getLon());
			distance = l1.distanceTo(l2);
		}
		return distance;
	}

	public void requstRgc(Context context, Location location,
			final AbstractManager.INetworkDataListener<PlacemarkBean> result) {
		// Without a result listener, no geocoder is created and no request is made.
		if (result != null) {
			IGeocoder geocoder = MapManager.getInstance().getProvider().createGeocoder(context);
			geocoder.setOnGecodeSearchListener(new IGeocoder.OnGecodeSearchListener() {

				@Override
				public void onGetReverseGeocodeResult(Location location,
						ReverseGeocodeResult geoPoint, int errorCode) {
					PlacemarkBean address = ReverseGeocodeResult.toPlacemark(geoPoint);
					// Success needs error code 0 and a non-null result; the converted placemark is
					// passed in either case.
					result.actionFinish(errorCode == 0 && geoPoint != null, address, null);
				}

				// Forward geocode results are not used here.
				@Override
				public void onGetGeocodeResult(String addr, String city, Location location,
						int errorCode) {
				}
			});
			geocoder.reverseGeocode(location);
		}
	}
}
