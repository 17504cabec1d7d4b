package com.zenvetix.tonglou.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TextUtil {

	private static final String DIGITS = "零一二三四五六七八九";

	/**
	 * The leave time as day and clock time, e.g. "明天 08:30"; a commute ride ("WORK" or "HOME")
	 * names it after the day, e.g. "明天上班 08:30".
	 */
	public static String formatCarpoolTime(Context context, long time, String type) {
		String day = dayName(time);
		if ("WORK".equals(type)) {
			day += "上班";
		} else if ("HOME".equals(type)) {
			day += "下班";
		}
		return day + " " + DateFormat.format("HH:mm", time);
	}

	/**
	 * How long ago the time was: "刚刚", "5分钟前", "3小时前", then the day ("昨天", "3月8日"),
	 * followed by the clock time when withClock is set.
	 */
	public static String timeTillNow(long time, Context context, boolean withClock) {
		long passed = System.currentTimeMillis() - time;
		if (passed >= 0 && passed < 60000L) {
			return "刚刚";
		} else if (passed >= 0 && passed < 3600000L) {
			return passed / 60000L + "分钟前";
		} else if (passed >= 0 && passed < 86400000L && daysFromToday(time) == 0) {
			return passed / 3600000L + "小时前";
		}
		return withClock ? dayName(time) + " " + DateFormat.format("HH:mm", time) : dayName(time);
	}

	/**
	 * A number in Chinese numerals, e.g. 3 gives "三", 12 "十二", 40 "四十"; from 100 on the digits
	 * are read one by one.
	 */
	public static String intToChinese(Context context, int number) {
		if (number < 0) {
			return "负" + intToChinese(context, -number);
		} else if (number < 10) {
			return String.valueOf(DIGITS.charAt(number));
		} else if (number < 100) {
			int tens = number / 10;
			int ones = number % 10;
			return (tens == 1 ? "" : String.valueOf(DIGITS.charAt(tens))) + "十"
					+ (ones == 0 ? "" : String.valueOf(DIGITS.charAt(ones)));
		}
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(number).toCharArray()) {
			sb.append(DIGITS.charAt(c - '0'));
		}
		return sb.toString();
	}

	private static String dayName(long time) {
		switch (daysFromToday(time)) {
			case -1:
				return "昨天";
			case 0:
				return "今天";
			case 1:
				return "明天";
			case 2:
				return "后天";
			default:
				return DateFormat.format("M月d日", time).toString();
		}
	}

	private static int daysFromToday(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		int days = 0;
		while (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)
				|| day.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
			int step = day.before(today) ? 1 : -1;
			day.add(Calendar.DAY_OF_YEAR, step);
			days -= step;
			if (Math.abs(days) > 3) {
				break;
			}
		}
		return days;
	}
}
