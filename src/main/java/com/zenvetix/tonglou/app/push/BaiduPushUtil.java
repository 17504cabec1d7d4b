package com.zenvetix.tonglou.app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduPushUtil {

	/**
	 * The value of an application meta-data entry of the manifest, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(metaKey);
				return value != null ? value.toString() : null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
