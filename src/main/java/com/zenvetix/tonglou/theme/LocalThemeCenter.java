/*
 * Keeps name-to-id and id-to-name maps of drawable and layout resources, read by reflection from
 * the public static fields of two classes, and resolves an id or a name to a themed variant whose
 * field name is the theme name, "___" and the base name. load must run before any lookup, and
 * setTheme changes the static THEME that every lookup reads. getCurrentMap builds a flat view for
 * the active theme in which themed entries replace the defaults. getFirstRunHintLayout finds
 * layouts named after a screen layout plus a first-run-hint suffix.
 */
package com.zenvetix.tonglou.theme;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LocalThemeCenter {

	/**
	 * Splits a field name into theme prefix and base name, e.g. "dark___icon" is the "icon"
	 * resource of theme "dark".
	 */
	private static final String SEPERATOR = "___";

	/**
	 * Null means no theme; every lookup reads this on each call, so setTheme takes effect on the
	 * next lookup.
	 */
	public static String THEME = null;

	/**
	 * Distinct theme prefixes, filled only by the first load that finds the list empty.
	 */
	public static Vector<String> THEME_NAMES = new Vector<String>();

	private static HashMap<String, Integer> layoutMap = new HashMap<String, Integer>();

	/**
	 * Id back to field name; if two fields hold the same value, the one read last wins.
	 */
	private static HashMap<Integer, String> layoutReverseMap = new HashMap<Integer, String>();

	private static HashMap<String, Integer> drawableMap = new HashMap<String, Integer>();

	private static HashMap<Integer, String> drawableReverseMap = new HashMap<Integer, String>();

	private LocalThemeCenter() {
	}

	static HashMap<String, Integer> getCurrentDrawableMap() {
		return getCurrentMap(drawableMap);
	}

	static HashMap<String, Integer> getCurrentLayoutMap() {
		return getCurrentMap(layoutMap);
	}

	/**
	 * With THEME null, every key containing the separator is dropped. With THEME "dark",
	 * "dark___icon" is stored as "icon" and overrides a plain "icon" whichever the HashMap visits
	 * first.
	 */
	private static HashMap<String, Integer> getCurrentMap(HashMap<String, Integer> origMap) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Iterator<String> it = origMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();

			if (THEME == null) {
				if (key.indexOf(SEPERATOR) >= 0) {
					// case theme, ignore
					continue;
				} else {
					// case normal, no theme
					map.put(key, origMap.get(key));
				}
			} else {
				if (key.indexOf(SEPERATOR) < 0) {
					// case default, if no specified theme exists, use default
					if (map.get(key) == null) {
						// A default is added only if the themed entry has not been stored yet; a
						// themed entry met later overwrites it anyway.
						map.put(key, origMap.get(key));
					}
				} else {
					if (key.startsWith(THEME)) {
						// Strips prefix and separator: for "dark___icon", 4 + 3 = 7 characters are
						// cut, leaving "icon".
						String newKey = key.substring(THEME.length()
								+ SEPERATOR.length(), key.length());
						map.put(newKey, origMap.get(key));
					} else {
						// case other theme, ignore
						continue;
					}
				}
			}
		}
		return map;
	}

	public static void setTheme(String themeName) {
		THEME = themeName;
	}

	/**
	 * Each public field of both classes is read as a static Integer and added to the maps; calling
	 * load again adds to them rather than clearing them.
	 */
	public static void load(Class drawableClass, Class layoutClass) {
		HashMap<String, String> themes = new HashMap<String, String>();
		Field[] fields = drawableClass.getFields();
		int i;
		for (i = 0; i < fields.length; i++) {
			try {
				Integer value = (Integer) fields[i].get(drawableClass);
				String name = fields[i].getName();
				drawableMap.put(name, value);
				drawableReverseMap.put(value, name);
				int postion = name.indexOf(SEPERATOR);
				// The theme name is the text before the first separator; a name starting with the
				// separator (position 0) adds no theme.
				if (postion > 0) {
					String theme = name.substring(0, postion);
					themes.put(theme, theme);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		fields = layoutClass.getFields();
		for (i = 0; i < fields.length; i++) {
			try {
				Integer value = (Integer) fields[i].get(layoutClass);
				String name = fields[i].getName();
				layoutMap.put(name, value);
				layoutReverseMap.put(value, name);
				int postion = name.indexOf(SEPERATOR);
				if (postion > 0) {
					String theme = name.substring(0, postion);
					themes.put(theme, theme);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		// Later loads leave THEME_NAMES as it is even if they find new prefixes.
		if (THEME_NAMES.size() == 0) {
			Iterator<String> keys = themes.keySet().iterator();
			while (keys.hasNext()) {
				THEME_NAMES.add(keys.next());
			}
		}
	}

	/**
	 * Maps the id to its field name, then to the themed field of the same name; the input id comes
	 * back when no theme is set or no themed variant exists.
	 */
	public static int getDrawable(int drawableId) {
		if (THEME != null) {
			String name = drawableReverseMap.get(drawableId);
			String key = THEME + SEPERATOR + name;
			Integer newValue = drawableMap.get(key);
			if (newValue != null) {
				drawableId = newValue;
			}
		}
		return drawableId;
	}

	/**
	 * Tries the themed name first, then the plain name; with THEME null the first key starts with
	 * "null". If neither exists, unboxing the null result throws NullPointerException.
	 */
	static int getDrawable(String drawableName) {
		String key = THEME + SEPERATOR + drawableName;
		Integer drawableValue = drawableMap.get(key);
		if (drawableValue == null) {
			drawableValue = drawableMap.get(drawableName);
		}
		return drawableValue;
	}

	public static int getLayout(int layoutId) {
		if (THEME != null) {
			String name = layoutReverseMap.get(layoutId);
			String key = THEME + SEPERATOR + name;
			Integer newValue = layoutMap.get(key);
			if (newValue != null) {
				layoutId = newValue;
			}
		}
		return layoutId;
	}
	
	static int getLayout(String layoutName) {
		String key = THEME + SEPERATOR + layoutName;
		Integer layoutValue = layoutMap.get(key);
		if(layoutValue == null) {
			layoutValue = layoutMap.get(layoutName);
		}
		return layoutValue;
	}

	/**
	 * @param screenLayoutId
	 *            get the first run layout id as hints
	 */
	public static int[] getFirstRunHintLayout(int screenLayoutId) {
		// For screen "home", tries "home___first_run_hint" as a single layout; otherwise collects
		// "home___first_run_hint_1", "_2" and so on until the first missing number, returning an
		// empty array if "_1" is absent.
		String name = layoutReverseMap.get(screenLayoutId);
		// format: name + "___first_run_hint_number", or
		// name + "___first_run_hint", if contains only 1 layout
		String key = name + SEPERATOR + "first_run_hint";
		Integer newValue = layoutMap.get(key);
		if (newValue == null) {
			int count = 1;
			key += "_";
			String newKey = key + count;
			ArrayList<Integer> list = new ArrayList<Integer>();
			while(true) {
				newValue = layoutMap.get(newKey);
				if(newValue != null) {
					list.add(newValue);
					count ++;
					newKey = key + count;
				} else {
					break;
				}
			}
			int[] ids = new int[list.size()];
			for(int i = 0; i < list.size(); i ++) {
				ids[i] = list.get(i);
			}
			return ids;
		} else {
			return new int[]{newValue};
		}
	}
}
