/*
 * Keeps a cache of ads for the current zone. A timer task refreshes it, first requesting ads 3
 * seconds after init and then every 30 minutes. Each successful list is saved to a file, and its
 * splash and popup images are prefetched. Getters pick an ad from the cache by position code.
 * showPopupAds uses the last show time and the cancel and click counters in preferences to decide
 * whether to download the popup image, store it for fetchPopupBitmap and launch PopupAdsActivity.
 * initDelegate must run first, since every request, file and preference call uses its context.
 */
package com.zenvetix.tonglou.business;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.AdsBean;
import com.zenvetix.tonglou.module.ads.PopupAdsActivity;
import com.zenvetix.tonglou.network.DownloadImageRequest;
import com.zenvetix.tonglou.network.GeneralHttpGetRequest;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.ads.AdsRequest;
import com.zenvetix.tonglou.network.ads.AdsResponse;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;
import com.zenvetix.tonglou.util.TimerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class AdsManager extends AbstractManager {
	/**
	 * Position codes are matched by substring against each ad's position string, so an ad whose
	 * position holds several codes is returned by each matching getter.
	 */
	public static final String ADS_POSTION_SPLASH = "FS01";

	public static final String ADS_POSTION_POPUP = "PU01";

	public static final String ADS_POSTION_TEXT = "TX01";

	/**
	 * Delay in milliseconds before the first ad request after initDelegate.
	 */
	private static final long TIMER_DELAY = 3000;

	/**
	 * Repeat interval between ad requests: 1,800,000 ms is 30 minutes.
	 */
	private static final long TIMER_PERIOD = 1800000;

	private static AdsManager instance = new AdsManager();

	private Context context;

	/**
	 * Holds ads from the last successful response or from load(). It is null until one of them
	 * runs, and every getter returns null meanwhile.
	 */
	private List<AdsBean> adsCache;

	private TimerTask timer;

	/**
	 * Decoded popup image, passed from showPopupAds to the caller of fetchPopupBitmap.
	 */
	private Bitmap popupBitmap;

	/**
	 * Time in ms of the last popup shown. It is restored from preferences at init, saved each time
	 * a popup is launched, and drives the one-day gap in showPopupAds.
	 */
	private long lastPopupAdsTime;

	@Override
	protected void initDelegate(Context context) {
		this.context = context;
		lastPopupAdsTime = SharePreferenceUtil.getLong(context,
				"KEY_LAST_POPUP_ADS_TIME");
		// The context must be set before polling starts, because each request and file call reads
		// it.
		startRequestAds();
	}

	@Override
	protected boolean isMemoryReleased() {
		return context == null;
	}

	@Override
	public void clear() {
		stopTimer();
	}

	private AdsManager() {
	}

	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	private void startRequestAds() {
		// Cancels any earlier task first, so repeated init never leaves two polling tasks
		// scheduled.
		stopTimer();
		timer = new TimerTask() {

			@Override
			public void run() {
				requestAds();
			}
		};
		TimerUtil.schedule(timer, TIMER_DELAY, TIMER_PERIOD);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Fetches only the first image in the map's iteration order. An http URL goes through a plain
	 * GET and anything else through an image download. A null ads object or an empty map starts
	 * nothing, and the listener is never called.
	 */
	public void prefetchImage(final AdsBean ads, final IActionListener listener) {
		if (ads != null) {
			Map<String, String> images = ads.getImgUrl();
			Iterator<String> it = images.values().iterator();
			if (it.hasNext()) {
				String image = it.next();
				if (image.startsWith("http")) {
					GeneralHttpGetRequest request = new GeneralHttpGetRequest(
							context, image);
					request.setCachePolicy(1);
					NetworkTask.execute(request, listener);
				} else {
					DownloadImageRequest request = new DownloadImageRequest(
							context, image);
					request.setCachePolicy(1);
					NetworkTask.execute(request, listener);
				}
			}
		}
	}

	private void requestAds() {
		try {
			// Without a current zone no request is sent this round, and the timer tries again 30
			// minutes later.
			String zoneId = ContextManager.getInstance().getCurrentZoneId();
			if (zoneId != null) {
				NetworkTask.execute(
						new AdsRequest(
								context,
								zoneId,
								context.getPackageManager()
										.getPackageInfo(
												context.getPackageName(), 0).versionName),
						new IActionListener() {

							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								if (response.isStatusOK()) {
									// Read before adsCache is replaced so the old and new popup
									// ads can be compared. Example: old id A and new id B resets
									// both counters. Old A and new A keeps them, and so does no
									// old popup with a new one.
									AdsBean oldPopupAds = getPopupAds();
									AdsResponse adsResponse = new AdsResponse(
											response);
									List<AdsBean> ads = adsResponse.getAdsList();
									if (ads != null) {
										// Copies the response list into the cache, then persists
										// it so load() can restore it.
										adsCache = new ArrayList<AdsBean>(ads);
										save();
										AdsBean adsSplash = getSplashAds();
										// The splash image is warmed with no listener, so nothing
										// is told when it finishes.
										prefetchImage(adsSplash, null);

										AdsBean popupAds = getPopupAds();
										// reset the popup counters when the popup ad is gone or replaced
										if (popupAds == null
												|| oldPopupAds != null
												&& oldPopupAds.getId() != null
												&& popupAds.getId() != null
												&& !oldPopupAds.getId().equals(
														popupAds.getId())) {
											SharePreferenceUtil
													.putLong(context
															.getApplicationContext(),
															"KEY_POPUP_ADS_CANCELED_TIMES",
															0);
											SharePreferenceUtil
													.putLong(context
															.getApplicationContext(),
															"KEY_POPUP_ADS_CLICKED_TIMES",
															0);
										}

										prefetchImage(
												popupAds,
												new IActionListener() {

													@Override
													public void actionFinished(
															HttpRequest request,
															HttpResponse response) {
														// Listeners hear of new ads only after the popup
														// image prefetch reports back. If there is no popup
														// ad, nothing is posted.
														NotificationCenter
																.getInstance()
																.postNotification(
																		"NOTIFICATION_NEW_ADS",
																		null);
													}
												});
									}
								}
							}
						});
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the cache with the list that save() wrote under KEY_ADS. It needs the context set
	 * by initDelegate.
	 */
	public void load() {
		String jsonStringFromFile = FileUtil.loadString(context,
				"KEY_ADS");
		adsCache = JsonUtil.fromJsonStringToList(jsonStringFromFile,
				AdsBean.class);
	}

	private void save() {
		if (adsCache != null) {
			FileUtil.save(context, "KEY_ADS", adsCache);
		}
	}

	/**
	 * Returns the first cached ad, in response order, whose position contains the splash code, or
	 * null.
	 */
	public AdsBean getSplashAds() {
		if (adsCache != null) {
			for (AdsBean ads : adsCache) {
				if (ads.getPosition().contains(ADS_POSTION_SPLASH)) {
					return ads;
				}
			}
		}
		return null;
	}

	public AdsBean getPopupAds() {
		if (adsCache != null) {
			for (AdsBean ads : adsCache) {
				if (ads.getPosition().contains(ADS_POSTION_POPUP)) {
					return ads;
				}
			}
		}
		return null;
	}

	public void showPopupAds(final Fragment fragment) {
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}

		// The gap must be a full day in either direction, so a clock moved back more than a day
		// also qualifies. Example: last shown at 10:00 and now 09:00 the next day gives 23 hours,
		// so nothing is shown.
		long now = System.currentTimeMillis();
		long timeSpan = now - lastPopupAdsTime;
		long oneDayDuration = 86400000;
		long adsCanceledTimes = SharePreferenceUtil.getLong(fragment
				.getActivity().getApplicationContext(),
				"KEY_POPUP_ADS_CANCELED_TIMES");
		long adsClickedTimes = SharePreferenceUtil.getLong(fragment
				.getActivity().getApplicationContext(),
				"KEY_POPUP_ADS_CLICKED_TIMES");

		// Also requires fewer than three cancels and no click since requestAds last reset the
		// counters.
		if ((timeSpan >= oneDayDuration || timeSpan <= -oneDayDuration)
				&& adsCanceledTimes < 3 && adsClickedTimes < 1) {
			final AdsBean popupAds = getPopupAds();
			if (popupAds != null) {
				prefetchImage(popupAds, new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						// The bytes are decoded and stored before the activity starts, so the
						// popup screen can take them through fetchPopupBitmap.
						byte[] buffer = response.getResponse();
						if (buffer != null) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									buffer, 0, buffer.length);

							setPopupBitmap(bitmap);

							if (popupAds != null) {
								Activity activity = fragment.getActivity();
								if (activity != null) {
									// The show time is recorded only while the fragment is still
									// attached, so a detached fragment leaves the next attempt
									// open.
									lastPopupAdsTime = System
											.currentTimeMillis();
									SharePreferenceUtil
											.putLong(
													context,
													"KEY_LAST_POPUP_ADS_TIME",
													lastPopupAdsTime);

									fragment.startActivity(new Intent(
											activity, PopupAdsActivity.class));
								}
							}
						}
					}
				});
			}
		}
	}

	public AdsBean getTextAds() {
		if (adsCache != null) {
			for (AdsBean ads : adsCache) {
				if (ads.getPosition().contains(ADS_POSTION_TEXT)) {
					return ads;
				}
			}
		}
		return null;
	}

	/**
	 * Hands out the bitmap once and clears the field. A second call returns null until another
	 * popup is prepared.
	 */
	public Bitmap fetchPopupBitmap() {
		Bitmap ret = popupBitmap;
		popupBitmap = null;
		return ret;
	}

	public void setPopupBitmap(Bitmap popupBitmap) {
		this.popupBitmap = popupBitmap;
	}
}
