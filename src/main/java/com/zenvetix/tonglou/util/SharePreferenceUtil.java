/*
 * Reads and writes booleans, longs and strings in the default shared preferences for the given
 * context. Each getter takes an optional default; each putter commits one key.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences. A missing key reads as false, 0 or null
 * unless a default is given.
 */
public class SharePreferenceUtil {

	/**
	 * Every call looks the preferences up again instead of caching them, so any Context can be
	 * passed.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply() writes to disk in the background, but a get made right after it already sees the
		// new value.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static long getLong(Context context, String key) {
		return getLong(context, key, 0L);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/**
	 * Strings have no overload that takes a default, so a missing key always reads as null.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
