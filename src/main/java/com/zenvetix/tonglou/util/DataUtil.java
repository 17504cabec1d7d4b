package com.zenvetix.tonglou.util;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class DataUtil {

	private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");

	private static final Pattern EMAIL_ADDRESS = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * A deep copy made through JSON, so only bean properties are carried over.
	 */
	public static <T> T copyBean(T bean, Class<T> clazz) {
		return bean == null ? null : JsonUtil.fromJsonString(JsonUtil.toJsonString(bean), clazz);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null for null.
	 */
	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The signature of request parameters: MD5 of "k1=v1&k2=v2..." with the keys in ascending
	 * order.
	 */
	public static String getMD5(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return getMD5(sb.toString());
	}

	/**
	 * Groups the names by the first letter of their pinyin, "A".."Z", or "#" for any other.
	 */
	public static HashMap<String, List<String>> generateAlphabeticalGroup(List<String> names) {
		HashMap<String, List<String>> groups = new HashMap<String, List<String>>();
		if (names != null) {
			for (String name : names) {
				String key = "#";
				String pinyin = PinyinUtil.getPinyin(name);
				if (pinyin != null && pinyin.trim().length() > 0) {
					char c = pinyin.toUpperCase().charAt(0);
					if (c >= 'A' && c <= 'Z') {
						key = String.valueOf(c);
					}
				}
				List<String> group = groups.get(key);
				if (group == null) {
					group = new ArrayList<String>();
					groups.put(key, group);
				}
				group.add(name);
			}
		}
		return groups;
	}

	/**
	 * The group keys in order A..Z, with "#" last.
	 */
	public static List<String> generateAlphabeticalKeys(HashMap<String, List<String>> groups) {
		List<String> keys = new ArrayList<String>(groups.keySet());
		Collections.sort(keys);
		if (keys.remove("#")) {
			keys.add("#");
		}
		return keys;
	}

	/**
	 * The format (e.g. a string resource with %1$s) filled with the arguments; a null format
	 * gives null.
	 */
	public static String getStringWithFormat(String format, Object... args) {
		return format == null ? null : String.format(format, args);
	}

	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		return Telephony.Sms.Intents.getMessagesFromIntent(intent);
	}

	/**
	 * Counts an ASCII character as 1 and any other as 2, e.g. "ab中" gives 4.
	 */
	public static int getStringCharacterSize(String str) {
		int size = 0;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				size += str.charAt(i) < 0x80 ? 1 : 2;
			}
		}
		return size;
	}

	public static boolean containsEmoji(String str) {
		if (str != null) {
			for (int i = 0; i < str.length(); ) {
				int cp = str.codePointAt(i);
				if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2300 && cp <= 0x23FF)
						|| (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F) {
					return true;
				}
				i += Character.charCount(cp);
			}
		}
		return false;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNum(String str) {
		return str != null && PHONE_NUM.matcher(str).matches();
	}

	public static boolean isEmailAddress(String str) {
		return str != null && EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * Whole minutes left, rounded up, e.g. 61000 ms gives 2; never below 0.
	 */
	public static long leftTimeInMillsToMinutes(long millis) {
		return millis <= 0 ? 0 : (millis + 59999) / 60000;
	}

	public static int parseIntFromString(String str, int defValue) {
		try {
			return str == null ? defValue : Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static long parseLongFromString(String str, long defValue) {
		try {
			return str == null ? defValue : Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static <T> boolean listContainsWeakRefenceObject(List<WeakReference<T>> list, T object) {
		if (list != null) {
			for (WeakReference<T> ref : list) {
				if (ref.get() == object) {
					return true;
				}
			}
		}
		return false;
	}

	public static <T> void listRemoveWeakReferenceObject(List<WeakReference<T>> list, T object) {
		if (list != null) {
			for (Iterator<WeakReference<T>> it = list.iterator(); it.hasNext(); ) {
				T value = it.next().get();
				if (value == null || value == object) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Drops the references whose objects have been collected.
	 */
	public static <T> void listTrimWeakReferenceObject(List<WeakReference<T>> list) {
		listRemoveWeakReferenceObject(list, null);
	}
}
