/*
 * Keeps a process-wide string map, loaded once from the "SimpleCache" file when the singleton is
 * built. Its typed getters and setters prefix each key by type, so one name can hold a string, an
 * int and a boolean separately. Changes stay in memory until save writes the live map or saveAsync
 * writes a copy on a background task.
 */
package com.zenvetix.tonglou.util.cache;

import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache {
	public static final SimpleCache instance = new SimpleCache();

	public static final SimpleCache getInstance() {
		return instance;
	}

	/**
	 * Static, yet assigned by the constructor, which runs once for the eagerly created instance.
	 */
	static Map<String, String> simpleCache;

	private SimpleCache() {
		simpleCache = new HashMap<String, String>();
		Map<String, String> cache = JsonUtil.fromJsonStringToMap(
				FileUtil.loadString(MainApplication.getInstance(),"SimpleCache") ,
				String.class, String.class);
		if (cache != null) {
			simpleCache.putAll(cache);
		}
	}

	public void save() {
		save(simpleCache);
	}

	private static void save(Map<String, String> cache) {
		FileUtil.save(MainApplication.getInstance(),"SimpleCache", cache);
	}

	public void saveAsync() {
		// The copy is taken first so that later puts on the calling thread do not change what the
		// background save writes.
		final HashMap<String, String> snapshot = new HashMap<String, String>(simpleCache);
		CommonAsyncTask.executeAsync(new Runnable() {
			@Override
			public void run() {
				save(snapshot);
			}
		});
	}

	public void putString(String key, String value) {
		simpleCache.put("value_string_" + key, value);
	}

	public String getString(String key) {
		return simpleCache.get("value_string_" + key);
	}

	public void putInt(String key, int value) {
		simpleCache.put("value_int_" + key, "" + value);
	}

	public int getInt(String key, int defaultValue) {
		try {
			String value = simpleCache.get("value_int_" + key);
			if (value != null) {
				// A non-numeric stored value such as "abc" throws NumberFormatException, which is
				// caught below, and the default is returned.
				defaultValue = Integer.parseInt(value);
			}
		} catch (Exception e) {

		}
		return defaultValue;
	}

	public void putBoolean(String key, boolean value) {
		simpleCache.put("value_boolean_" + key, Boolean.toString(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			String value = simpleCache.get("value_boolean_" + key);
			if (value != null) {
				defaultValue = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {

		}
		return defaultValue;
	}

}
