/*
 * Builds a map of device details (an identifier, the IMSI, an operator code from it, OS release,
 * model, a stored push token and a version string) and also keeps a server-assigned device id and
 * an updated-version value. initDelegate fills the map, getDeviceInfo returns it after the
 * inherited init call, and the other getters and setters read and write preferences or files
 * directly.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo extends AbstractManager{
	private static DeviceInfo instance = new DeviceInfo();

	private DeviceInfo(){}
	
	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * Builds "WZONE_<version>#<channel>", e.g. version 2.3.1 with channel value store gives
	 * "WZONE_2.3.1#store". A missing UMENG_CHANNEL key becomes the text "null" through
	 * String.valueOf. If a lookup throws, the exception is logged and the prefix is added to
	 * whatever was read so far: the bare version, or an empty string.
	 */
	public String getAppVersionName(Context context) { 
		String versionName = ""; 
		try { 
		// ---get the package info--- 
		PackageManager pm = context.getPackageManager(); 
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
		versionName = pi.versionName; 
		
		ApplicationInfo aInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String UMENG_CHANNEL = String.valueOf(aInfo.metaData.get("UMENG_CHANNEL"));
        
		versionName = versionName + "#" + UMENG_CHANNEL; 

		if (versionName == null || versionName.length() <= 0) { 
			return ""; 
		} 
		} catch (Exception e) { 
		Log.e("VersionInfo", "Exception", e); 
		} 
		return "WZONE_" + versionName;
	} 
	
	/**
	 * Gives only the package versionName, with no prefix or channel; any exception is swallowed
	 * and the empty string is returned.
	 */
	public String getPureAppVersion(Context context) { 
		String versionName = ""; 
		try { 
		// ---get the package info--- 
		PackageManager pm = context.getPackageManager(); 
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
		versionName = pi.versionName; 
		} catch (Exception e) { 
		} 
		return versionName;
	}
	
	/**
	 * Any prefix not listed, or a null IMSI, yields null, which initDelegate stores in the map
	 * unchanged.
	 */
	private String getNetworkModel(String imsi) {
		String networkModel = null;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				// 中国移动 
				networkModel = "CMCC";
			} else if (imsi.startsWith("46001")) {
				// 中国联通 
				networkModel = "CU";
			} else if (imsi.startsWith("46003")) {
				// 中国电信 
				networkModel = "CT";
			}
		}
		return networkModel;
	}
	
	
	Map<String, String> deviceInfos;
	/**
	 * deviceInfos is assigned only in initDelegate, so this returns null unless that has run;
	 * imsi, network and deviceToken values may be null.
	 */
	public Map<String, String> getDeviceInfo(Context context) {
		init(context);
		return deviceInfos;
	}
	
	
	@Override
	protected void initDelegate(Context context) {
		deviceInfos = new HashMap<String, String>();
		// 获取系统服务TELEPHONY_SERVICE 电信服务
		TelephonyManager mTelephonyMgr;

		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// 获取客户标识：IMSI（认证号）
		String imsi = mTelephonyMgr.getSubscriberId();

		// 获取国际移动设备标识：IMEI（国际序列号）
		String imei = mTelephonyMgr.getDeviceId();
		
		// 获取本地标识
		if (imei == null || imei.length() < 5) {
			imei = SharePreferenceUtil.getString(context.getApplicationContext(), "local_unique_device_id");
		}
		
		if (imei == null || imei.length() < 5) {
			imei = UUID.randomUUID().toString();
			SharePreferenceUtil.putString(context.getApplicationContext(), "local_unique_device_id", imei);
		}
		
		// 获取设备token
		String deviceToken = SharePreferenceUtil.getString(context.getApplicationContext(), "device_token");

		// 手机网络类型：CMCC
		String network = getNetworkModel(imsi);
		// 手机操作系统版本：2.1-update1，2.2，2.3
		String platform = "android-" + android.os.Build.VERSION.RELEASE;

		// 手机型号：MI2SC，HTC Desire，MI- ONE Plus
		String phoneModel = android.os.Build.MODEL;

		// 手机客户端版本号
		String clientVersion = getAppVersionName(context);

		deviceInfos.put("imei", imei);
		deviceInfos.put("imsi", imsi);
		deviceInfos.put("network", network);
		deviceInfos.put("platform", platform);
		deviceInfos.put("deviceToken", deviceToken);
		deviceInfos.put("phoneModel", phoneModel);
		deviceInfos.put("clientVersion", clientVersion);

		Log.d("WZ", "clientVersion = " + clientVersion);
	}

	@Override
	protected boolean isMemoryReleased() {
		return deviceInfos == null;
	}

	@Override
	public void clear() {
	}
	
	
	/**
	 * The setter writes the id to the file KEY_DEVICE_ID, or deletes that file for null, and then
	 * sets the field. The getter reads the file only while the field is null, so after a null id
	 * the file is read again on each call.
	 */
	String deviceIdFromServer;	//服务端用来标识设备的ID值
    public void setDeviceIdFromServer( Context context, String deviceId )
    {
    	if( deviceId == null ){
            FileUtil.deleteFile(context, "KEY_DEVICE_ID" );
        }else{
            FileUtil.save(context, "KEY_DEVICE_ID", deviceId.getBytes() );
        }
    	deviceIdFromServer = deviceId;
    }

    public String getDeviceIdFromServer( Context context ){
        if( deviceIdFromServer == null )
        {
            deviceIdFromServer = FileUtil.loadString( context, "KEY_DEVICE_ID" );
        }
        return deviceIdFromServer;
    }
    
    
    public void setUpdatedVersion(Context context, String version) {
    	SharePreferenceUtil.putString(context.getApplicationContext(), "updated_version", version);
    }
    
    public String getUpdatedVersion(Context context) {
		String version = SharePreferenceUtil.getString(context.getApplicationContext(), "updated_version");
		return version;
    }
}
