/*
 * Turns a string into toneless pinyin using pinyin4j, capitalizing each syllable, and uses that
 * form for case-insensitive substring search. For example "北京" becomes "BeiJing", while characters
 * with no reading, such as Latin letters and digits, are copied unchanged.
 */
package com.zenvetix.tonglou.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    public static String getPinyin(String src) {
        String result = null;
        if (null != src) {
            char[] chars = null;
            chars = src.toCharArray();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < chars.length; i++) {
                    char cTemp = chars[i];
                    // The output is lowercase and toneless, with ü written as v; for a character
                    // with several readings only the first is used.
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(cTemp, format);
                    if (temp != null && temp.length != 0) {
                    	String syllable = temp[0];
                    	char firstChar = syllable.charAt(0);
                    	// Capitalizes the syllable's first letter, e.g. "jing" becomes "Jing".
                    	sb.append(String.valueOf(firstChar).toUpperCase().concat(syllable.substring(1)));
                    } else {
                        sb.append(cTemp);
                    }
                }
                result = sb.toString();
            } catch (BadHanyuPinyinOutputFormatCombination e1) {
                e1.printStackTrace();
            }
        }
        // A null input, or a rejected output format, gives null.
        return result;
    }
    
    public static boolean isPinYinMatch(String key, String value) {
		key = getPinyin(key);
		value = getPinyin(value);
		
		if (key != null && value != null) {
			// Both sides go through the same conversion, so key "jing" matches value "北京" because
			// "BEIJING" contains "JING".
			return value.toUpperCase().contains(key.toUpperCase());
		}
		
		return false;
	}
}
