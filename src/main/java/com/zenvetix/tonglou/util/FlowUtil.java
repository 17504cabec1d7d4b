/*
 * Wires together app start-up, shutdown and logout, and builds the Intents that move the user
 * between screens. initApp starts location and timers and initialises configuration, logging,
 * upgrade, URL cache, system config and ads singletons. loadResource takes an Activity and loads
 * the theme, re-initialises the wider set of managers through loadManagers, syncs chat rooms and
 * reloads the server context. startExit persists caches and releases singletons before
 * MainApplication exits, and startLogout wipes local data and user state before calling startExit.
 * Most start methods put named extras on an Intent, often serialising beans with JsonUtil, and
 * many first ask CertManager for a permission code, showing ViewUtil's permission error dialog
 * when it is refused.
 */
package com.zenvetix.tonglou.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.MemoryScavenger;
import com.zenvetix.tonglou.app.push.PushMessage;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.PoiBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AddressBookManager;
import com.zenvetix.tonglou.business.AdsManager;
import com.zenvetix.tonglou.business.AlipayManager;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.business.CityManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.business.GreenAmbassaborsManger;
import com.zenvetix.tonglou.business.InvitationManager;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.MapManager;
import com.zenvetix.tonglou.business.MessageManager;
import com.zenvetix.tonglou.business.PushManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.UpgradeManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.data.CarpoolProtocolParams;
import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.CommonPickTimeActivity;
import com.zenvetix.tonglou.module.PushFilterActivity;
import com.zenvetix.tonglou.module.account.journal.JournalListActivity;
import com.zenvetix.tonglou.module.account.transfer.TransferAlipayActivity;
import com.zenvetix.tonglou.module.account.voucher.AddCouponCodeActivity;
import com.zenvetix.tonglou.module.account.voucher.VoucherHistoryActivity;
import com.zenvetix.tonglou.module.account.voucher.VoucherListActivity;
import com.zenvetix.tonglou.module.activity.CrowdfundingActivity;
import com.zenvetix.tonglou.module.activity.GreenAmbassadorsActivity;
import com.zenvetix.tonglou.module.address.HistoryPlacemarkManager;
import com.zenvetix.tonglou.module.address.SelectedAddressActivity;
import com.zenvetix.tonglou.module.appwidget.chat.RecentOrderUserActivity;
import com.zenvetix.tonglou.module.carpool.CarpoolPickAddressActivity;
import com.zenvetix.tonglou.module.carpool.CarpoolPickAddressFromMapActivity;
import com.zenvetix.tonglou.module.carpool.CarpoolPickSameWayUsersActivity;
import com.zenvetix.tonglou.module.carpool.demand.DemandRemarkActivity;
import com.zenvetix.tonglou.module.carpool.demand.DemandWaitQiangDanActivity;
import com.zenvetix.tonglou.module.carpool.demand.PublishDemandActivity;
import com.zenvetix.tonglou.module.carpool.demand.PublishDemandHomeAndWorkActivity;
import com.zenvetix.tonglou.module.carpool.order.detail.OrderDetailActivity;
import com.zenvetix.tonglou.module.carpool.order.list.OrderHistoryListActivity;
import com.zenvetix.tonglou.module.carpool.order.list.OrderListActivity;
import com.zenvetix.tonglou.module.carpool.pay.AlipayCheckInActivity;
import com.zenvetix.tonglou.module.carpool.pay.CarpoolDriverPaymentSelectActivity;
import com.zenvetix.tonglou.module.carpool.pay.CarpoolPassengerPaymentSelectActivity;
import com.zenvetix.tonglou.module.carpool.pay.CarpoolPayPreviewActivity;
import com.zenvetix.tonglou.module.carpool.protocol.CarpoolProtocolActivity;
import com.zenvetix.tonglou.module.carpool.qiangdan.detail.QiangDanDetailActivity;
import com.zenvetix.tonglou.module.carpool.qiangdan.list.QiangDanNearbyActivity;
import com.zenvetix.tonglou.module.carpool.qiangdan.list.QiangDanWorkAndHomeActivity;
import com.zenvetix.tonglou.module.carpool.rate.CarpoolUserEvaluateListActivity;
import com.zenvetix.tonglou.module.carpool.rate.CarpoolUserPublishEvaluateActivity;
import com.zenvetix.tonglou.module.carpool.setting.CarpoolSettingActivity;
import com.zenvetix.tonglou.module.cert.CertAddressNotReceivedActivity;
import com.zenvetix.tonglou.module.cert.CertAddressPreviewActivity;
import com.zenvetix.tonglou.module.cert.CertAddressSentActivity;
import com.zenvetix.tonglou.module.cert.CertChangeZoneAddressActivity;
import com.zenvetix.tonglou.module.cert.CertFillAddressActivity;
import com.zenvetix.tonglou.module.cert.CertSuccessActivity;
import com.zenvetix.tonglou.module.cert.CertedActivity;
import com.zenvetix.tonglou.module.cert.CertingActivity;
import com.zenvetix.tonglou.module.cert.driver.CertCarNumberActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverSuccessActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverUploadGroupPhotoActivity;
import com.zenvetix.tonglou.module.cert.driver.CertDriverUploadPhotoActivity;
import com.zenvetix.tonglou.module.chat.detail.ChatDetailActivity;
import com.zenvetix.tonglou.module.chat.detail.ChatEditShortcutActivity;
import com.zenvetix.tonglou.module.chat.user.SelectUserActivity;
import com.zenvetix.tonglou.module.city.SearchCityActivity;
import com.zenvetix.tonglou.module.city.SelectCityActivity;
import com.zenvetix.tonglou.module.city.SelectCountyActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.module.entry.EntryActivity;
import com.zenvetix.tonglou.module.feedback.RemarkActivity;
import com.zenvetix.tonglou.module.feedback.ReportActivity;
import com.zenvetix.tonglou.module.feedback.ReportUserActivity;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.module.image.ImageGalleryActivity;
import com.zenvetix.tonglou.module.internal.server.ChangeServerActivity;
import com.zenvetix.tonglou.module.login.LoginInputPhoneNumAcitivity;
import com.zenvetix.tonglou.module.login.LoginSelectZone2Activity;
import com.zenvetix.tonglou.module.qrcode.QRScanActivity;
import com.zenvetix.tonglou.module.setting.AboutActivity;
import com.zenvetix.tonglou.module.setting.BlacklistActivity;
import com.zenvetix.tonglou.module.setting.ModifyNicknameActivity;
import com.zenvetix.tonglou.module.setting.PickWeekdaysActivity;
import com.zenvetix.tonglou.module.setting.SettingsActivity;
import com.zenvetix.tonglou.module.setting.contact.ContactsActivity;
import com.zenvetix.tonglou.module.upgrade.UpgradeActivity;
import com.zenvetix.tonglou.module.user.UserCharacterActivity;
import com.zenvetix.tonglou.module.user.detail.UserDetailActivity;
import com.zenvetix.tonglou.module.user.search.UserSearchActivity;
import com.zenvetix.tonglou.module.user.zoneusers.ZoneUsersActivity;
import com.zenvetix.tonglou.module.webview.WebViewActivity;
import com.zenvetix.tonglou.module.zone.AddZoneActivity;
import com.zenvetix.tonglou.module.zone.ChangeZoneActivity;
import com.zenvetix.tonglou.module.zone.ZoneSearchActivity;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.login.UpdateClientVersionRequest;
import com.zenvetix.tonglou.theme.LocalThemeCenter;
import com.zenvetix.tonglou.ui.ImageManager;
import com.zenvetix.tonglou.util.cache.UrlCacheManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程工具类 
 */
public final class FlowUtil {

	/**
	 * Private constructor: every member is static, so the class is only used through its static
	 * methods.
	 */
	private FlowUtil() {
		
	}
	/**
	 * Location is started first, and one fix is requested with no listener, so a fix can arrive
	 * while the remaining managers are still initialising.
	 */
	public static void initApp(Context context){
		LocationManager.getInstance().start();
		LocationManager.getInstance().requestLocationOnce(null);
		
		// 定时器管理初始化
		TimerUtil.init();
		// 上下文管理模块初始化
		ContextManager.getInstance().init(context);
		// ServerConfigManager and DeviceInfo are initialised here and again in loadManagers, so
		// both are ready whichever of the two entry points runs first.
		ServerConfigManager.getInstance().init(context);	
		DeviceInfo.getInstance().init(context);
		// Logger初始化
	    Logger.init(context);
	    UpgradeManager.getInstance().init(context);
	    UrlCacheManager.getInstance().init(context);
	    SystemConfigManager.getInstance().init(context);
	    AdsManager.getInstance().init(context);
	    AdsManager.getInstance().load();
	    // checkUpgrade is called only after UpgradeManager.init above has received the context.
	    UpgradeManager.getInstance().checkUpgrade(context);
		// SystemConfigManager was initialised a few lines up, so hasGreenChinaActivity reads
		// loaded config. Ambassador data is fetched only when that activity is enabled and no vote
		// hint is recorded yet, and no listener is passed, so this method does not wait for the
		// result.
		if(SystemConfigManager.getInstance().hasGreenChinaActivity()
				&& !GreenAmbassaborsManger.getInstance().hasVoteHint()){
			GreenAmbassaborsManger.getInstance().fetchGreenAmbassadors(context, null);
		}
	    // MainApplication.startApp is called last, after every manager above has been initialised.
	    MainApplication.getInstance().startApp();
	}

	/**
	 * Needs an Activity only for its resources' display density; every manager below receives the
	 * application context instead.
	 */
	public static void loadResource(Activity activity) {

		// The theme is loaded before any manager is initialised, from the R.drawable and R.layout
		// classes.
		LocalThemeCenter.load(R.drawable.class, R.layout.class);

		// The application context outlives this activity, so the long-lived singletons below do
		// not keep a reference to a screen that may finish.
		Context context = activity.getApplicationContext();
		
		// Sound playback is set up before the managers, using the same application context.
		SoundUtil.init(context);

		// 加载各管理模块
		loadManagers(context);
		// 更新离线消息状态到fail
		ChatManager.getInstance().setAllSendingChatMessageStatusToFail();
		
		// 从服务器上同步group chat聊天室内容
		ChatManager.getInstance().requestAllChatRoom(context, null);
		
		// Density comes from the activity's display metrics, for example 2.0 on an xhdpi screen,
		// so image sizing follows the real screen.
		ImageManager.getInstance().init(activity.getResources().getDisplayMetrics().density);
		
		// 上下文管理模块，从服务器上重新加载上下文
		ContextManager.getInstance().reloadContextFromServer(context, null);
		
		// 已有服务器分配的设备id时，比对已上报的版本号和本地版本号，如果不一致，通过接口更新版本号
		String deviceId = DeviceInfo.getInstance().getDeviceIdFromServer(context);
		// Without a server-assigned device id the version report is skipped. It is retried on a
		// later load once an id exists.
		if(deviceId != null){
			checkVersionAndUpdate(context);
		}
	}

	/**
	 * Compares the version last reported to the server with the installed version name. For
	 * example, if the stored value is "1.2.0" and the app is "1.3.0", a request is sent. A null
	 * stored value also differs, so a first run reports too. getAppVersionName must not return
	 * null, because equals is called on it.
	 */
	private static void checkVersionAndUpdate(final Context context) {
		String updatedVersion = DeviceInfo.getInstance().getUpdatedVersion(context);
		final String currentVersion = DeviceInfo.getInstance().getAppVersionName(context);
		if(!currentVersion.equals(updatedVersion)){
			UpdateClientVersionRequest request = new UpdateClientVersionRequest(context, currentVersion);
			// The request runs asynchronously through NetworkTask, so this method returns before
			// the server answers.
			NetworkTask.execute(request, new IActionListener() {
				@Override
				public void actionFinished(HttpRequest request,	HttpResponse response) {
					// SimpleResponse wraps the raw HttpResponse to judge success.
					SimpleResponse simpleResp = new SimpleResponse(response);
					if(simpleResp.isSuccess()){
						// The stored version changes only on success, so a failed report leaves
						// the old value and is retried on the next loadResource.
						DeviceInfo.getInstance().setUpdatedVersion(context, currentVersion);
					}
				}
			});
		}
	}

	/**
	 * Initialises every manager with the same context in a fixed order. ContextManager, server
	 * config and device info come first, ahead of the user, carpool and chat managers that follow.
	 */
	public static void loadManagers(Context context) {
        // 上下文管理模块初始化
		ContextManager.getInstance().init(context);
		ServerConfigManager.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        SystemConfigManager.getInstance().init(context);
        UrlCacheManager.getInstance().init(context);
        CityManager.getInstance().init(context);
        ContextManager.getInstance().init(context);
        UserManager.getInstance().init(context);
        CarpoolManager.getInstance().init(context);
        // ChatManager is initialised before startConnect, so the connection starts with the
        // context already set.
        ChatManager.getInstance().init(context);
        ChatManager.getInstance().startConnect();
        // Push and message managers are set up after the chat connection has been started.
        PushManager.getInstance().init(context);
        MessageManager.getInstance().init(context);
    	MapManager.getInstance().init(context);
    	FaceManager.getInstance().init(context);
    	AddressBookManager.getInstance().init(context);
    	CarpoolManager.getInstance().init(context);
    	AlipayManager.getInstance().init(context);
    	UpgradeManager.getInstance().init(context);
    	CertManager.getInstance().init(context);
    	HistoryPlacemarkManager.getInstance().init(context);
    	// Badge and ads managers are initialised last in the sequence.
    	BadgeMananger.getInstance().init(context);
    	// ads manager
    	AdsManager.getInstance().init(context);
	}

	/**
	 * Recursive delete that removes regular files only. Directories are walked but not removed, so
	 * the folder tree stays in place. A null root returns at once.
	 */
	private static void deleteAllFiles(File root) {
		if (root == null) {
			return;
		}

		// For a directory, only children that pass the filter are visited, and each child recurses
		// through this same method.
		if (root.isDirectory()) {
			// skip native libraries
			File files[] = root.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					// A name ending in ".so" is rejected and everything else is accepted. For
					// example, "libmap.so" is kept and "cache.db" is deleted. The check applies at
					// every level, so a directory whose name ends in ".so" is skipped with all its
					// contents.
					if(filename == null || !filename.endsWith(".so")){
						return true;
					}
					return false;
				}
			});
			// listFiles returns null when the directory can't be read, and then that branch is
			// skipped.
			if (files != null) {
				for (File file: files) {
					deleteAllFiles(file);
				}
			}
		} else {
			// root is a file, delete it
			try {
				// The boolean result of delete is not checked, so a file that can't be removed
				// stays and no error is raised.
				root.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Releases singletons and deletes media in sequence, then exits. Because MainApplication.exit
	 * sits in finally, the app still exits if any earlier step throws. For example, if
	 * UrlCacheManager.store fails, the remaining cleanup is skipped but exit(isForce) still runs.
	 */
	public static void startExit(Context activity, boolean isForce) {
		try {
			
			// LocationManager.stop is posted to the application handler rather than called here,
			// so it runs later on that handler's thread while the rest of this method continues.
			MainApplication.getInstance().getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					LocationManager.getInstance().stop();
				}
			});
			
			// Image memory is cleared before the URL cache is written.
			ImageManager.getInstance().clear();
			// store url cache
			UrlCacheManager.getInstance().store();
			UrlCacheManager.getInstance().cleanupMemory();
	
			// Push state is cleared before local media files are deleted.
			PushManager.getInstance().clear();
	
			// 删除本地媒体文件，保留聊天仍需要的资源和正在上传的头像
			ArrayList<String> mediaFiles = new ArrayList<String>();
			
			 // The kept list starts with every local resource that chat still reports as needed,
			 // so those files survive the media deletion.
			 mediaFiles.addAll(ChatManager.getInstance().getKeptLocalResources());
			
			 // The identifier of an avatar still uploading is kept under this preference key. When
			 // it is present it joins the kept list, so the upload's file is not deleted.
			 String myPhotoId = SharePreferenceUtil.getString(activity.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING");
			 if(myPhotoId != null)
			 {
				 mediaFiles.add(myPhotoId);
			 }
			 
			// Every local media file not named in mediaFiles is handed to LocalMediaFileUtil for
			// removal.
			LocalMediaFileUtil.deleteMediaFiles(activity,mediaFiles );
	
	        // Timers and the upgrade manager are shut down last, just before the finally block
	        // triggers exit.
	        TimerUtil.exit();
	        UpgradeManager.getInstance().exit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MainApplication.getInstance().exit(isForce);
		}

	}

	/**
	 * Logs out by stopping background services, deleting local data, clearing user state and then
	 * forcing an exit. The optional callback runs after the wipe and before user managers are
	 * cleared.
	 */
	public static void startLogout(Context activity,Runnable finalCheckCallBack) {
		// stop push services
		PushManager.getInstance().stopService();
		LocationManager.getInstance().stop();
		Context context = activity.getApplicationContext();
		// The memory scavenger is stopped before files are deleted below.
		MemoryScavenger.getInstance().stop(); // must stop memory scavenger
		// The caller's own class is passed to finishActivities.
		MainApplication.getInstance().finishActivities(activity.getClass());
		TimerUtil.exit();
		// The selected server id is read before the wipe. The parent of getCacheDir is the app's
		// private data directory, which also holds stored settings, so the selection must be
		// captured now and reapplied afterwards.
		int id = ServerConfigManager.getInstance().getCurrentSelectId();
		// remove local files except native libraries
		deleteAllFiles(context.getCacheDir().getParentFile());
		// getExternalCacheDir returns null when external storage is unavailable, so the external
		// tree is cleaned only when it exists.
		if(context.getExternalCacheDir() != null){
			deleteAllFiles(context.getExternalCacheDir().getParentFile());
		}

		// restore the selected server
		ServerConfigManager.getInstance().selectServer(context, id);
		
		// In the startHome flows this callback schedules an alarm that relaunches the app, so it
		// must run before startExit below.
		if(finalCheckCallBack != null) finalCheckCallBack.run();

		// remove user info
		UserManager.getInstance().clear();
		// Login, certification, carpool and invitation state are cleared after the user manager,
		// just before the forced exit.
		LoginManager.getInstance().clear();
		CertManager.getInstance().clear();
		CarpoolManager.getInstance().clear();
		InvitationManager.getInstance().clear();
		// isForce is true, so logout always exits through the forced path of MainApplication.exit.
		startExit(activity, true);
	}
	
	public static void startChangeServer(Activity activity){
		// Opens the server switch screen, which has no extras.
		Intent intent = new Intent(activity, ChangeServerActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Relaunches the app through its own launcher intent. RESET_TASK_IF_NEEDED brings an existing
	 * task to the front in its root state instead of stacking a second copy.
	 */
	public static void startEntry(Context context) {
		try{
			// getLaunchIntentForPackage can return null. The addFlags call would then throw, and
			// the catch logs and ignores it.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
	        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        context.startActivity(intent);
	    } catch (Exception e) {
        	e.printStackTrace();
	    }
	}

	/**
	 * 选择用户角色 
	 */
	public static void startUserCharacterSelect(final Activity activity) {
		// Starts the role screen first. Then finishActivities(UserCharacterActivity.class) is
		// queued on the UI thread, so it runs after startActivity has been issued.
		Intent intent = new Intent(activity, UserCharacterActivity.class);
		activity.startActivity(intent);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MainApplication.getInstance().finishActivities(UserCharacterActivity.class);
			}
		});
	}
	
	/**
	 * Picks the next screen from the current user. A missing or empty home or office zone id sends
	 * the user to zone selection. A role other than DRIVER or PASSENGER (case ignored, so "driver"
	 * passes) opens role selection. Otherwise, permission code 1 gates HomeActivity.
	 * getCurrentUser must not return null, and activity must be a CommonActivity for the loading
	 * calls below.
	 */
	public static void startHome(final Activity activity) {
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		if(user.getHomeZoneId() == null || user.getOfficeZoneId() == null || user.getHomeZoneId().length() == 0
				|| user.getOfficeZoneId().length() == 0){
			startSelectHomeAndOfficeZone(activity);
		} else if(!"DRIVER".equalsIgnoreCase(ContextManager.getInstance().getUserCharater())
				&& !"PASSENGER".equalsIgnoreCase(ContextManager.getInstance().getUserCharater())){
			startUserCharacterSelect(activity);
		} else {
			// The permission result comes back through this listener, so the home screen opens
			// only after CertManager answers.
			CertManager.requestPermission(1, new CertManager.IPermissionListener() {
				
				@Override
				public void onResult(boolean granted, int code, String message) {
					if (granted) {
						// With no zone in ContextManager, the context is reloaded from the server
						// behind a loading indicator. Home opens only when the reload succeeds,
						// and a failure shows the network error message.
						if(ContextManager.getInstance().getZone() == null){
							((CommonActivity) activity).showLoading();
							ContextManager.getInstance().reloadContextFromServer(activity, new AbstractManager.INetworkDataListener<Void>() {
								
								@Override
								public void actionFinish(boolean success, Void data, HttpResponse response) {
									((CommonActivity) activity).hideLoading();
									if (success) {
										Intent intent = new Intent();
										intent.setClass(activity, HomeActivity.class);
										activity.startActivity(intent);
										// Coming from the entry splash, home fades in with the
										// splash exit animation. From any other screen, the switch
										// has no animation.
										if (activity instanceof EntryActivity) {
											activity.overridePendingTransition(android.R.anim.fade_in,R.anim.splash_finish);
										} else {
											activity.overridePendingTransition(0, 0);
										}
										// finishActivities(HomeActivity.class) is called right
										// after home is started.
										MainApplication.getInstance().finishActivities(HomeActivity.class);
									} else {
										ViewUtil.showNetworkErrorMessage(activity);
									}
								}
							});
						} else{
							// The zone is already known, so home opens at once with the same
							// transition rule.
							Intent intent = new Intent();
							intent.setClass(activity, HomeActivity.class);
							activity.startActivity(intent);
							if (activity instanceof EntryActivity) {
								activity.overridePendingTransition(android.R.anim.fade_in,R.anim.splash_finish);
							} else {
								activity.overridePendingTransition(0, 0);
							}
							MainApplication.getInstance().finishActivities(HomeActivity.class);
						}
					} else{
						// When permission is refused, the error dialog's button decides the
						// follow-up. Outside the phone-number login screen it logs out, and the
						// logout callback arms a relaunch alarm. On that login screen only the
						// context is cleared and saved, so the user stays on it.
						ViewUtil.showPermissionErrorDialog(activity, code, message, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!(activity instanceof LoginInputPhoneNumAcitivity)){
									startLogout(activity, new Runnable() {

										@Override
										public void run() {
											// 退出后重新启动应用
											AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
											// The PendingIntent wraps the package's launcher
											// intent, so the alarm reopens the app at its normal
											// entry point.
											PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()), 0);
											// The alarm is set inside the logout callback, which
											// runs after local files are deleted and before
											// startExit closes the app.
											mgr.set(AlarmManager.ELAPSED_REALTIME, 15*1000L,restartIntent); 
										}
										
									});
								} else { // 登录页中只清除上下文
									// Storing the cleared context persists the empty state for the
									// next launch.
									ContextManager.getInstance().clear();
									ContextManager.getInstance().store(activity);
								}
							}
						});
					}
				}
			});
		}
	}
	

	/**
	 * Same zone and role checks as the one-argument version. A null intent falls back to that
	 * version, which runs the checks again. Otherwise, after permission code 1, home opens with
	 * the given intent's extras. This path does not look at ContextManager's zone before opening
	 * home.
	 */
	public static void startHome(final Activity activity, final Intent intent) {
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		if(user.getHomeZoneId() == null || user.getOfficeZoneId() == null || user.getHomeZoneId().length() == 0
				|| user.getOfficeZoneId().length() == 0){
			startSelectHomeAndOfficeZone(activity);
		} else if(!"DRIVER".equalsIgnoreCase(ContextManager.getInstance().getUserCharater())
				&& !"PASSENGER".equalsIgnoreCase(ContextManager.getInstance().getUserCharater())){
			startUserCharacterSelect(activity);
		} else if(intent == null){
			startHome(activity);
		} else {
			CertManager.requestPermission(1, new CertManager.IPermissionListener() {

				@Override
				public void onResult(boolean granted, int code, String message) {
					if (granted) {
						Intent intentTemp = new Intent();
						// putExtras copies only the extras, so the given intent's action, data and
						// flags are not carried over to the home screen.
						intentTemp.putExtras(intent);
						intentTemp.setClass(activity, HomeActivity.class);
						activity.startActivity(intentTemp);
						// Uses the same transition rule as the one-argument version: fade from the
						// entry splash, no animation elsewhere.
						if (activity instanceof EntryActivity) {
							activity.overridePendingTransition(android.R.anim.fade_in,R.anim.splash_finish);
						} else {
							activity.overridePendingTransition(0, 0);
						}
						MainApplication.getInstance().finishActivities(HomeActivity.class);
					}  else{
						// A refusal is handled exactly as in the one-argument version, with a
						// logout and relaunch, except on the login screen.
						ViewUtil.showPermissionErrorDialog(activity, code, message, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!(activity instanceof LoginInputPhoneNumAcitivity)){
									startLogout(activity, new Runnable() {

										@Override
										public void run() {
											// 退出后重新启动应用
											AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
											PendingIntent restartIntent = PendingIntent.getActivity(activity, 0, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()), 0);
											mgr.set(AlarmManager.ELAPSED_REALTIME, 15*1000L,restartIntent); 
										}
										
									});
								} else { // 登录页中只清除上下文
									ContextManager.getInstance().clear();
									ContextManager.getInstance().store(activity);
								}
							}
						});
					} 
				}
			});
		}
	}

	/**
	 * Opens home on a chosen tab, passing tabIndex under KEY_SHOW_TAB_AT_INDEX. Unlike the
	 * Activity versions, it checks only the zones and not the role. It uses no transition, because
	 * a plain Context has no overridePendingTransition.
	 */
	public static void startHome(final Context context, final int tabIndex) {
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		if(user.getHomeZoneId() == null || user.getOfficeZoneId() == null || user.getHomeZoneId().length() == 0
				|| user.getOfficeZoneId().length() == 0){
			startSelectHomeAndOfficeZone(context);
		}else {
			CertManager.requestPermission(1, new CertManager.IPermissionListener() {

				@Override
				public void onResult(boolean granted, int code, String message) {
					if(granted){
						// The target tab travels as an int extra, so the value must be an index
						// the home screen understands.
						Intent intent = new Intent(context, HomeActivity.class);
						intent.putExtra("KEY_SHOW_TAB_AT_INDEX", tabIndex);
						context.startActivity(intent);
						MainApplication.getInstance().finishActivities(HomeActivity.class);
					} else{
						ViewUtil.showPermissionErrorDialog(context, code, message, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The login screen check uses instanceof on the Context, so only
								// an actual LoginInputPhoneNumAcitivity takes the clear-only
								// branch.
								if(!(context instanceof LoginInputPhoneNumAcitivity)){
									startLogout(context, new Runnable() {

										@Override
										public void run() {
											// 退出后重新启动应用
											AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
											PendingIntent restartIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
											mgr.set(AlarmManager.ELAPSED_REALTIME, 15*1000L,restartIntent); 
										}
										
									});
								} else { // 登录页中只清除上下文
									ContextManager.getInstance().clear();
									ContextManager.getInstance().store(context);
								}
							}
						});
					}
				}
			});
		}
	}

	public static void startLogin(Activity activity) {
		// Login is driven entirely by LoginManager. This method only forwards the activity.
		LoginManager.getInstance().startLogin(activity);
	}

	public static void startSelectHomeAndOfficeZone(final Context context) {
		// Opens zone selection from any Context without extras.
		Intent intent = new Intent(context, LoginSelectZone2Activity.class);
		context.startActivity(intent);
	}

	/**
	 * The application context with FLAG_ACTIVITY_NEW_TASK lets the upgrade screen start when the
	 * caller is not an activity. The forced flag, notes and download URL travel as plain extras.
	 */
	public static void startUpgrade(Context context,boolean forced,String notes, String downloadUrl) {
		Intent intent = new Intent(context.getApplicationContext(), UpgradeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isForced", forced);
		intent.putExtra("notes", notes);
		intent.putExtra("downloadUrl", downloadUrl);
		context.startActivity(intent);
	}

	/**
	 * Shows a toast when HandsetUtil reports no SD card. Otherwise it asks a camera app to write
	 * the photo to output and return to this activity with requestCode. props only adds a
	 * front-camera hint extra. Any exception, such as no camera app being installed, is logged,
	 * and no result arrives.
	 */
	public static void startCameraCapture(Activity activity, int requestCode,
			boolean props, Uri output) {
		if (!HandsetUtil.isSDCardExist()) {
			ViewUtil.showToastMessage(activity, R.string.sdcard_not_exist);
		} else {
			try {
				String action = MediaStore.ACTION_IMAGE_CAPTURE;
				Intent intent = new Intent(action);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
				if (props) {
					intent.putExtra("android.intent.extras.CAMERA_FACING",
	                        CameraInfo.CAMERA_FACING_FRONT);
				}
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fragment version. The result goes to the fragment's onActivityResult, and the toast uses
	 * fragment.getActivity(), so the fragment must be attached.
	 */
	public static void startCameraCapture(Fragment activity, int requestCode,
			boolean props, Uri output) {
		if (!HandsetUtil.isSDCardExist()) {
			ViewUtil.showToastMessage(activity.getActivity(), R.string.sdcard_not_exist);
		} else {
			try {
				String action = MediaStore.ACTION_IMAGE_CAPTURE;
				Intent intent = new Intent(action);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
				if (props) {
					intent.putExtra("android.intent.extras.CAMERA_FACING",
	                        CameraInfo.CAMERA_FACING_FRONT);
				}
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ACTION_PICK on the external image store lets the user choose one picture. The chosen item's
	 * Uri comes back in the result for requestCode.
	 */
	public static void startPickAlbum(Activity activity, int requestCode) {
		try {
			Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(mediaUri, "image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fragment version of the album picker. The result is delivered to the fragment.
	 */
	public static void startPickAlbum(Fragment activity, int requestCode) {
		try {
			Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(mediaUri, "image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the camera crop action on dataUri and writes the crop to outputUri. The aspect and
	 * output extras are fixed at 640, which gives a square 640 by 640 image whatever the source
	 * size. Without an SD card only a toast is shown. If no app handles the crop action, the
	 * exception is logged.
	 */
	public static void startCropPhoto(Activity activity, int requestCode,
			Uri dataUri, Uri outputUri, int width, int height, int outputX, int outputY) {
		if (!HandsetUtil.isSDCardExist()) {
			ViewUtil.showToastMessage(activity, R.string.sdcard_not_exist);
		} else {
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(dataUri, "image/*");
				intent.putExtra("crop", true);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				// 裁剪框的比例，1:1
				intent.putExtra("aspectX", 640);
				intent.putExtra("aspectY", 640);
				// 裁剪后输出图片的尺寸大小
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				// CATEGORY_ALTERNATIVE is added on top of the crop action before launching.
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fragment version of the crop launcher with the same fixed 640 by 640 square output. The
	 * result is delivered to the fragment.
	 */
	public static void startCropPhoto(Fragment activity, int requestCode,
			Uri dataUri, Uri outputUri, int width, int height, int outputX, int outputY) {
		if (!HandsetUtil.isSDCardExist()) {
			ViewUtil.showToastMessage(activity.getActivity(), R.string.sdcard_not_exist);
		} else {
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(dataUri, "image/*");
				intent.putExtra("crop", true);
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				// 裁剪框的比例，1:1
				intent.putExtra("aspectX", 640);
				intent.putExtra("aspectY", 640);
				// 裁剪后输出图片的尺寸大小
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void startPoiDetail(Activity activity, PoiBean poiBean) {
	}

	public static void startImageGallery(final Activity activity, int requestCode,
			final List<String> imageIdList, int initialPosition) {
		// The title is not shown by default.
		startImageGallery(activity, requestCode, imageIdList, initialPosition, false);
	}
	
	public static void startImageGallery(final Activity activity, int requestCode,
			final List<String> imageIdList, int initialPosition, boolean titleShown) {

		// A null or empty list returns without opening anything, so the gallery always gets at
		// least one image.
		if (imageIdList == null || imageIdList.size() == 0) {
			return;
		}

		// The start index is clamped into range. With 3 images, 5 becomes 2 and -1 becomes 0.
		if (initialPosition >= imageIdList.size()) {
			initialPosition = imageIdList.size() - 1;
		}
		if (initialPosition < 0) {
			initialPosition = 0;
		}

		Intent intent = new Intent();
		intent.setClass(activity, ImageGalleryActivity.class);
		// CLEAR_TOP means that if a gallery is already in the task, the screens above it are
		// removed instead of a second gallery being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String[] imageIds = new String[imageIdList.size()];
		// The list is passed as a String array, because an Intent extra takes arrays rather than a
		// List.
		intent.putExtra("imageIdList", imageIdList.toArray(imageIds));
		intent.putExtra("initialPosition", initialPosition);

		activity.startActivityForResult(intent, requestCode);
		// Fades in and out instead of the default slide.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void startWebView(final Context context, String url, final String title) {
		// No extra parameters are passed.
		startWebView(context, url, title, null);
	}
	
	public static  void startWebView(final Context context, String url, final String title, Intent paramsIntent){
		// A null or empty url returns without opening anything.
		if (url == null || url.length() == 0) {
            return;
        }
        String trimmedURL = url.trim();

        // 相对地址拼接服务器网站地址
        if (!trimmedURL.startsWith("<") && !url.startsWith("http://") && !url.startsWith("https://")) {

            String website = ServerConfigManager.getInstance().getServer(context).getWebsite();
            url = website + url;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
        	intent.putExtra("title", title);
        }
        // paramsIntent extras are copied last, so a key named "url" or "title" in them replaces
        // the value set above.
        if (paramsIntent != null) {
        	intent.putExtras(paramsIntent);
        }
        
        context.startActivity(intent);
	}
	
	
	/**
	 * Fragment version with the same relative-URL handling. The fragment must be attached, because
	 * both the server lookup and the Intent use getActivity().
	 */
	public static  void startWebView(final Fragment context, String url, final String title, Intent paramsIntent){
		if (url == null || url.length() == 0) {
            return;
        }
        String trimmedURL = url.trim();

        // 相对地址拼接服务器网站地址
        if (!trimmedURL.startsWith("<") && !url.startsWith("http://") && !url.startsWith("https://")) {

            String website = ServerConfigManager.getInstance().getServer(context.getActivity()).getWebsite();
            url = website + url;
        }

        Intent intent = new Intent(context.getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
        	intent.putExtra("title", title);
        }
        if (paramsIntent != null) {
        	intent.putExtras(paramsIntent);
        }
        
        context.startActivity(intent);
	}

	public static void startContacts(Activity activity, String activityId) {
		Intent intent = new Intent(activity, ContactsActivity.class);
		// The activity id is passed as a String extra, and may be null.
		intent.putExtra("KEY_S_ACTIVITY_ID", activityId);
		activity.startActivity(intent);
	}
	
	public static void startContacts(Fragment activity, String activityId) {
		// Fragment version. The screen is started through the fragment.
		Intent intent = new Intent(activity.getActivity(), ContactsActivity.class);
		intent.putExtra("KEY_S_ACTIVITY_ID", activityId);
		activity.startActivity(intent);
	}

	/**
	 * After permission code 15, opens the messaging app for the given number with the body filled
	 * in. ACTION_SENDTO with smsto only prepares the message, and the user sends it.
	 */
	public static void startSentSMSMessage(final Activity activity, final String phone, final String content) {
		CertManager.requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
					intent.putExtra("sms_body", content);
					activity.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}

	/**
	 * After permission code 15, ACTION_DIAL opens the dialer with the number filled in. Unlike
	 * startPhoneCall, it does not place the call itself.
	 */
	public static void startCall(final Context context, final String phoneNumer) {
		CertManager.requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumer));
			        context.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(context, code, message, null);
				}
			}
		});
	}

	public static void startUserProfile(final Context context, final long userId) {
		// Shows the chat entry by default.
		startUserProfile(context, userId, true);
	}

	/**
	 * Permission code 9 gates the profile screen. The user id and the chat flag travel as extras.
	 */
	public static void startUserProfile(final Context context, final long userId, final boolean shouldShowChat) {
		CertManager.requestPermission(9, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("shouldShowChat", shouldShowChat);
					context.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(context, code, message, null);
				}
			}
		});
	}

	public static void startZoneUsers(Activity activity, String zoneId, String name) {
		// Zone id and display name are passed as they are given.
		Intent intent = new Intent(activity, ZoneUsersActivity.class);
		intent.putExtra("zoneId", zoneId);
		intent.putExtra("zoneName",name);
		activity.startActivity(intent);
	}
	
	public static void startUserSearch(Fragment activity) {
		// The fragment must be attached, because the Intent uses getActivity().
		Intent intent = new Intent(activity.getActivity(), UserSearchActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Reports a user and opens at once, without the permission check the other feedback overload
	 * makes.
	 */
	public static void startFeedback(final Activity activity, final long userId) {
		Intent intent = new Intent(activity, ReportUserActivity.class);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);
	}
	
	/**
	 * Permission code 24 gates the general feedback screen. The type, title and placeholder are
	 * passed through unchanged.
	 */
	public static void startFeedback(final Activity activity, final String type, final String title, final String placeholder) {
		CertManager.getInstance().requestPermission(24, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(activity, ReportActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					intent.putExtra("placeholder", placeholder);
					activity.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
		
	}

	// 一对一聊天
	public static void startChat1v1(final Context context, final long userId, final CarpoolDemandBean demandHint, final boolean showQuickReply) {
		// Permission code 15 gates the one-to-one chat. The demand is sent as JSON only when
		// present, so a null demand leaves KEY_O_CARPOOL_DEMAND_INFO absent rather than set to a
		// null string.
		CertManager.requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(context, ChatDetailActivity.class);
					intent.putExtra("KEY_L_USER_ID", userId);
					if (demandHint != null) {
						intent.putExtra("KEY_O_CARPOOL_DEMAND_INFO", JsonUtil.toJsonString(demandHint));
					}
					intent.putExtra("KEY_B_SHOW_QUICK_REPLY", showQuickReply);
					context.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(context, code, message, null);
				}
			}
		});
	}

	/**
	 * Asks for permission code 15 and then calls the four-argument overload, which asks for the
	 * same code again before opening the chat. No demand is passed, and quick reply is off.
	 */
	public static void startChat1v1(final Context context, final long userId) {
		CertManager.requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					startChat1v1(context, userId, null, false);
				} else{
					ViewUtil.showPermissionErrorDialog(context, code, message, null);
				}
			}
		});
	}

	public static void startChat1v1(Context context, long userId, CarpoolDemandBean demandHint) {
		// Passes the demand hint with quick reply off.
		startChat1v1(context, userId, demandHint, false); 
	}
	
	public static void startChatSelectUser(Activity context, int requestCode) {
		// The chosen user comes back through onActivityResult with requestCode.
		context.startActivityForResult(new Intent(context, SelectUserActivity.class), requestCode);
	}

	public static void startPickAddress(Activity activity,
			int requestCode, PlacemarkBean addrHint, String title,
			String recommendTip) {
		// The address hint, title and recommend tip go to the picker, with the hint as JSON. The
		// chosen address returns through onActivityResult.
		Intent intent = new Intent(activity,CarpoolPickAddressActivity.class);
		intent.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(addrHint));
		intent.putExtra("KEY_S_TITLE", title);
		intent.putExtra("KEY_S_RECOMMEND_TIP", recommendTip);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startPickAddress(Fragment fragment, int requestCode,
			PlacemarkBean addrHint, String title, String recommendTip) {
		// Fragment version. The result is delivered to the fragment's onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), CarpoolPickAddressActivity.class);
		intent.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(addrHint));
		intent.putExtra("KEY_S_TITLE", title);
		intent.putExtra("KEY_S_RECOMMEND_TIP", recommendTip);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startPickAddressFromMap(Fragment fragment,
			int requestCode, PlacemarkBean addrHint, String title, String recommendTip) {
		// Map-based picker that uses the same three extras as the list picker, so callers can
		// switch between them.
		Intent intent = new Intent(fragment.getActivity(), CarpoolPickAddressFromMapActivity.class);
		intent.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(addrHint));
		intent.putExtra("KEY_S_TITLE", title);
		intent.putExtra("KEY_S_RECOMMEND_TIP", recommendTip);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startPickAddressFromMap(Activity activity, int requestCode,
			PlacemarkBean addrHint, String title, String recommendTip) {
		// Activity version of the map picker.
		Intent intent = new Intent(activity, CarpoolPickAddressFromMapActivity.class);
		intent.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(addrHint));
		intent.putExtra("KEY_S_TITLE", title);
		intent.putExtra("KEY_S_RECOMMEND_TIP", recommendTip);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolUserPublishEvaluate(final Activity activity, final int requestCode,
			final long userId, final CarpoolOrderBean order) {

		// Permission code 7 gates rating. The order goes as JSON and the rated user id as a long,
		// and the outcome returns for requestCode.
		CertManager.requestPermission(7, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(activity, CarpoolUserPublishEvaluateActivity.class);
					intent.putExtra("KEY_O_CARPOOL_ORDER", JsonUtil.toJsonString(order));
					intent.putExtra("KEY_L_USER_ID", userId);
					activity.startActivityForResult(intent, requestCode);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}

	
	public static void startCarpoolUserEvaluateList(Fragment fragment, long userId) {
		// Opens a user's ratings from a fragment, by user id.
		Intent intent = new Intent(fragment.getActivity(),CarpoolUserEvaluateListActivity.class);
		intent.putExtra("KEY_L_USER_ID", userId);
		fragment.startActivity(intent);
	}
	
	public static void startCarpoolUserEvaluateList(Context context,long userId) {
		// Context version of the ratings list.
		Intent intent = new Intent(context,CarpoolUserEvaluateListActivity.class);
		intent.putExtra("KEY_L_USER_ID", userId);
		context.startActivity(intent);
	}
	
	public static void startSelectAddress(Activity activity, int requestCode, PlacemarkBean address, String hint, String recommendTip){
		// The only address launcher that also puts requestCode into the extras, so the picker can
		// tell which request it is serving.
		Intent intent = new Intent(activity, SelectedAddressActivity.class);
		intent.putExtra("KEY_O_ADDRESS", JsonUtil.toJsonString(address));
		intent.putExtra("KEY_S_HINT", hint);
		intent.putExtra("KEY_S_RECOMMEND_TIP", recommendTip);
		intent.putExtra("requestCode", requestCode);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startSelectAddress(Fragment activity, int requestCode, String hint) {
		// Fragment version that carries only the hint.
		Intent intent = new Intent(activity.getActivity(), SelectedAddressActivity.class);
		intent.putExtra("KEY_S_HINT", hint);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startSelectAddress(Activity activity, int requestCode, String hint, boolean showNoResult, String noResultHint, int noResultImgResId){
		// Adds the settings for an empty result: whether to show it, its text and an image
		// resource id.
		Intent intent = new Intent(activity, SelectedAddressActivity.class);
		intent.putExtra("KEY_S_HINT", hint);
		intent.putExtra("KEY_B_SHOW_NO_RESULT", showNoResult);
		intent.putExtra("KEY_S_NO_RESULT_STRING", noResultHint);
		intent.putExtra("KEY_I_NO_RESULT_IMG_ID", noResultImgResId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Needs a known location. When LocationManager has none, a network error dialog is shown, and
	 * its confirm button calls this method again. The retry repeats until a location is available
	 * or the user backs out. Zones are sent as JSON only when the list is non-empty.
	 */
	public static void startZoneSearch(final Activity activity, final List<ZoneBean> zones, final int requestCode,
			final String searchHint) {
		Location loc = LocationManager.getInstance().getLastAvaiableLocation();
		if (loc == null) {
			ViewUtil.showNetworkErrorDialog(activity, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startZoneSearch(activity, zones, requestCode, searchHint);
				}
			}, null);
		} else {
			Intent intent = new Intent(activity, ZoneSearchActivity.class);
			if (zones != null && zones.size() > 0) {
				intent.putExtra("zones", JsonUtil.toJsonString(zones));
			}
			intent.putExtra("KEY_S_SEARCH_HINT", searchHint);
			activity.startActivityForResult(intent, requestCode);
			
		}
	}
	
	public static void startAddZone(Activity activity, int requestCode) {
		// The new zone comes back through onActivityResult with requestCode.
		Intent intent = new Intent(activity, AddZoneActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startCertFillAddress(Context context) {
		// Opens the certification address form without extras.
		context.startActivity(new Intent(context, CertFillAddressActivity.class));
	}

	/**
	 * After permission code 15, ACTION_CALL places the call directly instead of only opening the
	 * dialer. CLEAR_TOP replaces any other flags.
	 */
	public static void startPhoneCall(final Context context, final String phone) {
		CertManager.getInstance().requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + phone);
					intent.setData(data);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else{
					ViewUtil.showPermissionErrorDialog(context, code, message, null);
				}
			}
		});
	}
	
	public static void startCertAddressPreview(Context context, CertAddress address) {
		Intent intent = new Intent(context, CertAddressPreviewActivity.class);
		// The certification address is passed as JSON.
		intent.putExtra("address", JsonUtil.toJsonString(address));
		context.startActivity(intent);
	}
	
	public static void startCertAddressSent(Context context) {
		context.startActivity(new Intent(context, CertAddressSentActivity.class));
	}
	
	/**
	 * zone must be non-null. Only its name, as the title, and its address are passed on.
	 */
	public static void startCertChangeZoneAddress(Activity activity, ZoneBean zone, int requestCode) {
		Intent intent = new Intent(activity, CertChangeZoneAddressActivity.class);
		intent.putExtra("title", zone.getName());
		intent.putExtra("address", zone.getAddress());
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCerting(Context context) {
		// Opens the certification-in-progress screen without extras.
		context.startActivity(new Intent(context, CertingActivity.class));
	}
	
	public static void startCertSuccess(Context context, ResponseBean returnData) {
		Intent intent = new Intent(context, CertSuccessActivity.class);
		// The whole response bean is passed as JSON, so the success screen can read any field of
		// it.
		intent.putExtra("responseJson", JsonUtil.toJsonString(returnData));
		context.startActivity(intent);
	}
	
	public static void startCerted(Context context) {
		context.startActivity(new Intent(context, CertedActivity.class));
	}
	
	public static void startCertAddressNotReceived(Context context) {
		context.startActivity(new Intent(context, CertAddressNotReceivedActivity.class));
	}
	
	public static void startSettings(Fragment context) {
		// Fragment version. The fragment must be attached.
		context.startActivity(new Intent(context.getActivity(), SettingsActivity.class));
	}
	
	public static void startSettingsFromActivity(Activity context) {
		context.startActivity(new Intent(context, SettingsActivity.class));
	}
	
	public static void startQRScan(Activity context, int request) {
		// The scan result comes back through onActivityResult with the given request code.
		context.startActivityForResult(new Intent(context, QRScanActivity.class), request);
	}

	public static void startCarpoolPayPreview(Activity activity, int requestCode, CarpoolOrderBean order) {
		Intent intent = new Intent(activity, CarpoolPayPreviewActivity.class);
		// The order travels as JSON, and the payment outcome returns for requestCode.
		intent.putExtra("KEY_O_CARPOOL_ORDER", JsonUtil.toJsonString(order));
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolPayPreview(Fragment fragment, int requestCode, CarpoolOrderBean order) {
		// Fragment version. The result goes to the fragment.
		Intent intent = new Intent(fragment.getActivity(), CarpoolPayPreviewActivity.class);
		intent.putExtra("KEY_O_CARPOOL_ORDER", JsonUtil.toJsonString(order));
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startCarpoolAlipayCheckIn(Activity activity, int requestCode, int mode) {
		Intent intent = new Intent(activity, AlipayCheckInActivity.class);
		// The mode int is passed through unchanged under KEY_I_MODE.
		intent.putExtra("KEY_I_MODE", mode);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolAlipayCheckIn(Fragment activity, int requestCode, int mode) {
		// Fragment version of the check-in launcher.
		Intent intent = new Intent(activity.getActivity(), AlipayCheckInActivity.class);
		intent.putExtra("KEY_I_MODE", mode);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startModifyNickName(final Activity activity, final int requestCode) {
		// Permission code 18 gates the nickname editor, and the result returns for requestCode.
		CertManager.getInstance().requestPermission(18, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(activity, ModifyNicknameActivity.class);
					activity.startActivityForResult(intent, requestCode);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}

	public static void startCarpoolPassengerPaymentCheckAndSelect(Activity activity, int requestCode, boolean forceSelect) {
		// forceSelect is passed through as KEY_B_FORCE_SELECT for the passenger payment screen.
		Intent intent = new Intent(activity, CarpoolPassengerPaymentSelectActivity.class);
		intent.putExtra("KEY_B_FORCE_SELECT", forceSelect);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolPassengerPaymentCheckAndSelect(Fragment fragment, int requestCode, boolean forceSelect) {
		// Fragment version of the passenger payment selection.
		Intent intent = new Intent(fragment.getActivity(), CarpoolPassengerPaymentSelectActivity.class);
		intent.putExtra("KEY_B_FORCE_SELECT", forceSelect);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolDriverPaymentCheckAndSelect(Activity activity, int requestCode, boolean forceSelect) {
		// Driver counterpart, with the same KEY_B_FORCE_SELECT extra.
		Intent intent = new Intent(activity, CarpoolDriverPaymentSelectActivity.class);
		intent.putExtra("KEY_B_FORCE_SELECT", forceSelect);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCarpoolDriverPaymentCheckAndSelect(Fragment fragment, int requestCode, boolean forceSelect) {
		// Fragment version of the driver payment selection.
		Intent intent = new Intent(fragment.getActivity(), CarpoolDriverPaymentSelectActivity.class);
		intent.putExtra("KEY_B_FORCE_SELECT", forceSelect);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	public static void startAbout(Context context) {
		// Opens the about screen without extras.
		context.startActivity(new Intent(context, AboutActivity.class));
	}
	
	public static void startBlacklist(Activity context, int requestCode) {
		// The blacklist screen reports back through onActivityResult with requestCode.
		context.startActivityForResult(new Intent(context, BlacklistActivity.class), requestCode);
	}
	
	/**
	 * Started from the application context with FLAG_ACTIVITY_NEW_TASK, so it works when the
	 * caller is not an activity. The foreground flag and the push message as JSON go to the filter
	 * screen.
	 */
	public static void startPushMessageFilter(Context context, boolean isForegroud, PushMessage pushMessage) {
		Intent intent = new Intent(context.getApplicationContext(), PushFilterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KEY_B_IS_FOREGROUND", isForegroud);
		intent.putExtra("KEY_O_PUSH_MESSAGE", JsonUtil.toJsonString(pushMessage));
		context.startActivity(intent);
	}

	public static void startFirstRunFlow(Activity activity, int[] firstRunResIDs) {
		Intent intent = new Intent();
		// An implicit action rather than a class, so the activity that declares this action in the
		// manifest receives it.
		intent.setAction("com.zenvetix.tonglou.action.goto.firstrun");
		// The resource ids go as an int array under extra.firstrun.res.id. CLEAR_TOP removes
		// screens above an existing instance.
		intent.putExtra("extra.firstrun.res.id", firstRunResIDs);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Disables the transition for the first-run flow.
		activity.overridePendingTransition(0, 0);
	}

	public static void startBrowser(Activity activity,String url) {
		
		// Hands the URL to whichever app handles ACTION_VIEW for it. Unlike startWebView, a
		// relative URL is not prefixed with the server website.
		Intent intent = new Intent();   
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		activity.startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	public static void startChatEditShortcut(final Activity activity, final int requestCode) {
		// Permission code 15 gates the shortcut editor, and the result returns for requestCode.
		CertManager.getInstance().requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					
					activity.startActivityForResult(new Intent(activity, ChatEditShortcutActivity.class), requestCode);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public static void startChatQuickReply(final Activity activity, final long userId, final boolean editable, final boolean showNameInTitle) {
		// Permission code 15 gates the quick reply dialog. The dialog lists chat shortcuts, and
		// tapping one sends it to userId as a one-to-one text and logs an event.
		CertManager.getInstance().requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					// The shortcut list is copied into an array once, so the dialog items and the
					// index check below always refer to the same snapshot.
					final String[] quickReplyList = ChatManager.getInstance().getCombinedShortcuts().toArray(new String[]{});
							
					// The dialog is built and shown inside runOnUiThread, so it is created on the
					// main thread whatever thread delivers the permission result.
					activity.runOnUiThread(new Runnable() {
								
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setItems(quickReplyList, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The index is checked against the snapshot length before
									// sending, so an index outside the list sends nothing.
									if (which >= 0 && which < quickReplyList.length) {
										ChatManager.getInstance().sendChat1v1TextMessage(activity, userId, quickReplyList[which]);
										Logger.logEvent("WZ_E20_CLICK_CHAT_SHORTCUT_MSG", activity);
									}
								}
							});
							// The nickname is added to the title only when asked for and when
							// UserManager has the user cached. Otherwise the plain title is used.
							if (showNameInTitle) {
								UserInfoBean user = UserManager.getInstance().getCachedUser(userId);
								if (user != null) {
									builder.setTitle("神回复@" + user.getNickName());
								} else {
									builder.setTitle("神回复");
								}
							} else {
								builder.setTitle("神回复");
							}
							// Only when editable is true does the dialog get a button that opens
							// the shortcut editor.
							if (editable) {
								builder.setPositiveButton("编辑", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Logger.logEvent("WZ_E20_EDIT_CHAT_SHORTCUT", activity);
										// The editor is started with request code 10027, so its
										// result reaches this activity's onActivityResult under
										// that code.
										startChatEditShortcut(activity, 10027);
									}
								});
							}
							AlertDialog dlg = builder.create();
							// Tapping outside the dialog closes it without sending anything.
							dlg.setCanceledOnTouchOutside(true);
							dlg.show();
						}
					});
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}
	
	public static void startRecentOrderUser(Context context) {
		// Opens the recent order users screen without extras.
		context.startActivity(new Intent(context, RecentOrderUserActivity.class));
	}
	
	public static void startSelectCity(Activity activity, int requestCode) {
		// The chosen city comes back for requestCode.
		activity.startActivityForResult(new Intent(activity, SelectCityActivity.class), requestCode);
	}
	
	
	public static void startSearchCity(Activity activity, int requestCode) {
		// The city search result comes back for requestCode.
		activity.startActivityForResult(new Intent(activity, SearchCityActivity.class), requestCode);
	}

	public static void startGreenAmbassadors(Activity activity, int reqeustCode) {
		// The result comes back for the given request code.
		activity.startActivityForResult(new Intent(activity, GreenAmbassadorsActivity.class), reqeustCode);
	}

	public static void startCarpoolProtocol(Activity activity,CarpoolProtocolParams protocolParams) {
		Intent intent = new Intent(activity, CarpoolProtocolActivity.class);
		// Protocol parameters are passed as JSON under KEY_O_CARPOOL_PROTOCOL_PARAMS.
		intent.putExtra("KEY_O_CARPOOL_PROTOCOL_PARAMS", JsonUtil.toJsonString(protocolParams));
		activity.startActivity(intent);
	}

	public static void startCrowdFundingCert(Activity activity) {
		Intent intent = new Intent(activity, CrowdfundingActivity.class);
		// Each crowdfunding launcher passes a ServiceType enum constant. Enums are Serializable,
		// so the screen can read it back with getSerializableExtra.
		intent.putExtra("serviceType", CrowdfundingActivity.ServiceType.CERT);
		activity.startActivity(intent);
	}

	public static void startCrowdFundingInAudit(Activity activity) {
		Intent intent = new Intent(activity, CrowdfundingActivity.class);
		// Same screen as above, with the IN_AUDIT service type.
		intent.putExtra("serviceType", CrowdfundingActivity.ServiceType.IN_AUDIT);
		activity.startActivity(intent);
	}
	
	public static void startCrowdFundingClubMember(Activity activity) {
		Intent intent = new Intent(activity, CrowdfundingActivity.class);
		// Same screen as above, with the CLUB_MEMBER service type.
		intent.putExtra("serviceType", CrowdfundingActivity.ServiceType.CLUB_MEMBER);
		activity.startActivity(intent);
	}

	public static void startChangeZone(final Activity activity, boolean forceChange, final int requestCode) {
		// Permission code 15 gates the zone change screen, and the result returns for requestCode.
		CertManager.getInstance().requestPermission(15, new CertManager.IPermissionListener() {
			
			@Override
			public void onResult(boolean granted, int code, String message) {
				if(granted){
					Intent intent = new Intent(activity, ChangeZoneActivity.class);
					activity.startActivityForResult(intent, requestCode);
				} else{
					ViewUtil.showPermissionErrorDialog(activity, code, message, null);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public static void startJournalList(Fragment activity, double totalAmount){
		// The fragment must be attached. The total is passed as a double.
		Intent intent = new Intent(activity.getActivity(), JournalListActivity.class);
		intent.putExtra("totalAmount", totalAmount);
		activity.startActivity(intent);
	}
	
	public static void startVoucherList(Fragment activity){
		// Fragment version that does not ask for a result.
		Intent intent = new Intent(activity.getActivity(), VoucherListActivity.class);
		activity.startActivity(intent);
	}
	
	public static void startVoucherList(Activity activity, int requsetCode){
		// Activity version that returns a result for the given code.
		Intent intent = new Intent(activity, VoucherListActivity.class);
		activity.startActivityForResult(intent, requsetCode);
	}
	
	public static void startVoucherHistory(Context context){
		// Opens voucher history without extras.
		context.startActivity(new Intent(context, VoucherHistoryActivity.class));
	}
	
	public static void startAddingCouponCode(final Activity activity, int requsetCode){
		// The coupon entry result comes back for the given code.
		Intent intent = new Intent(activity, AddCouponCodeActivity.class);
		activity.startActivityForResult(intent, requsetCode);
	}
	
	public static void startTransferAlipay(Activity activity, double totalAmount){
		// The total is passed as a double to the transfer screen.
		Intent intent = new Intent(activity, TransferAlipayActivity.class);
		intent.putExtra("totalAmount", totalAmount);
		activity.startActivity(intent);
	}

	
	/**
	 * Each time limit is added only when it is above zero, so 0 or a negative value means "not
	 * set" and the key is left out. For example, maxTime 0 with minTime 1000 sends only
	 * KEY_L_TIME_MIN and any default that is above zero.
	 */
	public static void startPickTime(Activity activity,int requestCode,boolean cleanAble,long defaultTime,long maxTime,long minTime){
		Intent intent = new Intent(activity, CommonPickTimeActivity.class);
		intent.putExtra("KEY_B_CLEAN_ABLE", cleanAble);
		if(maxTime > 0){
			intent.putExtra("KEY_L_TIME_MAX", maxTime);
		}
		if(defaultTime > 0){
			intent.putExtra("KEY_L_TIME_DEFAULT", defaultTime);
		}
		if(minTime > 0){
			intent.putExtra("KEY_L_TIME_MIN", minTime);
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Fragment version with the same rule that only values above zero are sent.
	 */
	public static void startPickTime(Fragment activity,int requestCode,boolean cleanAble,long defaultTime,long maxTime,long minTime){
		Intent intent = new Intent(activity.getActivity(), CommonPickTimeActivity.class);
		intent.putExtra("KEY_B_CLEAN_ABLE", cleanAble);
		if(maxTime > 0){
			intent.putExtra("KEY_L_TIME_MAX", maxTime);
		}
		if(defaultTime > 0){
			intent.putExtra("KEY_L_TIME_DEFAULT", defaultTime);
		}
		if(minTime > 0){
			intent.putExtra("KEY_L_TIME_MIN", minTime);
		}
		activity.startActivityForResult(intent, requestCode);
	}
	
	@SuppressWarnings("deprecation")
	public static void startPickRemark(Activity activity, int requestCode, String remarks){
		// The current remark goes under KEY_S_REMARK_SRC.
		Intent intent = new Intent(activity, RemarkActivity.class);
		intent.putExtra("KEY_S_REMARK_SRC", remarks);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@SuppressWarnings("deprecation")
	public static void startPickDemandRemark(Activity activity, int requestCode, String remarks){
		// The demand remark screen reads the starting text from KEY_DEFAULT_TEXT, not from
		// KEY_S_REMARK_SRC as RemarkActivity does.
		Intent intent = new Intent(activity, DemandRemarkActivity.class);
		intent.putExtra("KEY_DEFAULT_TEXT", remarks);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@SuppressWarnings("deprecation")
	public static void startChangeRemark(Fragment fragment, int requestCode, String remarks){
		// Fragment version of RemarkActivity, with the result delivered to the fragment.
		Intent intent = new Intent(fragment.getActivity(), RemarkActivity.class);
		intent.putExtra("KEY_S_REMARK_SRC", remarks);
		fragment.startActivityForResult(intent, requestCode);
	}

	
	@SuppressWarnings("deprecation")
	public static void startPickWeekdays(Fragment fragment, int requestCode, String weekDays){
		Intent intent = new Intent(fragment.getActivity(), PickWeekdaysActivity.class);
		// The week days are passed as one String.
		intent.putExtra("KEY_S_WEEK_DAYS", weekDays);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@SuppressWarnings("deprecation")
	public static void startSelectCounty(Fragment fragment, int requestCode){
		// The chosen county returns to the fragment for requestCode.
		Intent intent= new Intent(fragment.getActivity(), SelectCountyActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("deprecation")
	public static void startPickSameWayUsers(Fragment fragment, int requestCode, List<AddressBook> selected){
		Intent intent = new Intent(fragment.getActivity(),CarpoolPickSameWayUsersActivity.class);
		// The already selected address book entries go as JSON, so the picker can mark them.
		intent.putExtra("KEY_O_ADDRESS_BOOK_SELECTED", JsonUtil.toJsonString(selected));
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@SuppressWarnings("deprecation")
	public static void startPublishDemand(Fragment fragment, String type) {
		// The demand type is passed through as KEY_DEMAND_TYPE.
		Intent intent = new Intent(fragment.getActivity(), PublishDemandActivity.class);
		intent.putExtra("KEY_DEMAND_TYPE", type);
		fragment.startActivity(intent);
	}
	
	public static void startPublishDemand(Activity activity, String type) {
		// Activity version of the empty publish screen.
		Intent intent = new Intent(activity, PublishDemandActivity.class);
		intent.putExtra("KEY_DEMAND_TYPE", type);
		activity.startActivity(intent);
	}
	
	public static void startPublishDemandWorkAndHome(Activity activity) {
		// Opens the home and work line picker without extras.
		Intent intent = new Intent(activity, PublishDemandHomeAndWorkActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * The line picker opens with the publish screen of the demand's type on top, filled with its
	 * data.
	 */
	public static void startPublishDemandWorkAndHomeWithData(Activity activity, CarpoolDemandBean carpoolDemandBean) {
		Intent intent = new Intent(activity, PublishDemandHomeAndWorkActivity.class);
		activity.startActivity(intent);
		// getType on the bean decides which publish mode opens. A null bean throws before this
		// second screen starts, leaving only the line picker opened.
		startPublishDemandWithData(activity, carpoolDemandBean.getType(), carpoolDemandBean);
	}
	
	/**
	 * carpoolDemandBean must be non-null. Its addresses go as JSON, and a null address or remark
	 * goes as null.
	 */
	public static void startPublishDemandWithData(Activity activity, String type, CarpoolDemandBean carpoolDemandBean) {
		Intent intent = new Intent(activity, PublishDemandActivity.class);
		intent.putExtra("KEY_DEMAND_TYPE", type);
		intent.putExtra("KEY_DEMAND_FROMADDRESS", JsonUtil.toJsonString(carpoolDemandBean.getFromAddress()));
		intent.putExtra("KEY_DEMAND_TOADDRESS", JsonUtil.toJsonString(carpoolDemandBean.getToAddress()));
		// The remark is passed as a plain String, while the addresses go as JSON.
		intent.putExtra("KEY_DEMAND_REMARK", carpoolDemandBean.getRemark());
		activity.startActivity(intent);
	}
	
	public static void startWaitQiangDan(Activity activity, CarpoolDemandBean demandBean, boolean bShowInc) {
		Intent intent = new Intent(activity, DemandWaitQiangDanActivity.class);
		// NO_HISTORY keeps the waiting screen out of the back stack once the user leaves it.
		// setFlags replaces any other flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// The demand goes as JSON, and bShowInc controls the search increase animation.
		intent.putExtra("KEY_O_DEMAND", JsonUtil.toJsonString(demandBean));
		intent.putExtra("KEY_B_SHOW_SEARCH_INCREASE_ANIMATION", bShowInc);
		activity.startActivity(intent);
	}
	
	public static void startQiangDanNearbyOnCleanTop(Context context) {
		// CLEAR_TOP reuses an existing nearby screen in the task and removes the screens above it.
		Intent intent = new Intent(context, QiangDanNearbyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void startQiangDanNearby(Context context) {
		// Plain start that stacks a new nearby screen.
		context.startActivity(new Intent(context, QiangDanNearbyActivity.class));
	}
	
	public static void startQiangDanWorkAndHome(Context context) {
		// Opens the home and work list without extras.
		context.startActivity(new Intent(context, QiangDanWorkAndHomeActivity.class));
	}
	
	public static void startOrderList(Context context, String userCharater) {
		// The role string is passed as KEY_S_USER_CHARACTER. setFlags replaces any other flags.
		Intent intent = new Intent(context, OrderListActivity.class);
		intent.putExtra("KEY_S_USER_CHARACTER", userCharater);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		context.startActivity(intent);
	}
	
	public static void startOrderHistoryList(Context context, String userCharater) {
		// Same extra and flag as the current order list.
		Intent intent = new Intent(context, OrderHistoryListActivity.class);
		intent.putExtra("KEY_S_USER_CHARACTER", userCharater);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		context.startActivity(intent);
	}
	
	public static void startOrderDetail(Context context, CarpoolOrderBean carpoolOrderBean) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// The order is passed as JSON under KEY_O_ORDER.
		intent.putExtra("KEY_O_ORDER", JsonUtil.toJsonString(carpoolOrderBean));
		context.startActivity(intent);
	}
	
	public static void startQiangDanDetail(Context context, CarpoolDemandBean carpoolDemandBean) {
		Intent intent = new Intent(context, QiangDanDetailActivity.class);
		// The demand is passed as JSON under KEY_O_DEMAND, the same key the waiting screen uses.
		intent.putExtra("KEY_O_DEMAND", JsonUtil.toJsonString(carpoolDemandBean));
		context.startActivity(intent);
	}
	
	public static void startCarpoolSetting(Context context) {
		// Opens carpool settings without extras.
		Intent intent = new Intent(context, CarpoolSettingActivity.class);
		context.startActivity(intent);
	}
	
	public static void startCertDriverOnCleanTop(Context context) {
		Intent intent = new Intent(context, CertCarNumberActivity.class);
		// CLEAR_TOP reuses an existing car number screen and removes the screens above it, unlike
		// startCertDriver.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void startCertDriver(Context context) {
		// Plain start that can stack another car number screen.
		Intent intent = new Intent(context, CertCarNumberActivity.class);
		context.startActivity(intent);
	}
	
	public static void startCertDriverUploadPhoto(Context context) {
		// Opens the driver photo upload without extras.
		Intent intent = new Intent(context, CertDriverUploadPhotoActivity.class);
		context.startActivity(intent);
	}
	
	public static void startCertDriverUploadGroupPhoto(Activity activity, int requestCode, int titleId, int photoId, int promptId) {
		// The three int values are passed through under their own keys, and the result comes back
		// for requestCode.
		Intent intent = new Intent(activity, CertDriverUploadGroupPhotoActivity.class);
		intent.putExtra("KEY_TITLE_ID", titleId);
		intent.putExtra("KEY_PHOTO_ID", photoId);
		intent.putExtra("KEY_PROMPT_ID", promptId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startCertDriverSuccess(Context context) {
		// Opens the driver certification success screen without extras.
		Intent intent = new Intent(context, CertDriverSuccessActivity.class);
		context.startActivity(intent);
	}
}
