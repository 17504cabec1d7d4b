/*
 * Converts between JSON text and beans, lists, sets and maps through one shared Jackson mapper.
 * Every string reader goes through read, which treats blank input and parse errors the same way.
 */
package com.zenvetix.tonglou.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.JavaType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON to and from beans. A null or empty string, or one that does not parse, gives null.
 */
public class JsonUtil {

	/**
	 * One mapper serves every call; the static block sets its features once, before any method can
	 * use it.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// JSON properties that the bean lacks are skipped instead of failing the whole read and
		// giving null.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A bean with no properties is written as {} instead of throwing.
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	/**
	 * On a write error the stack trace is printed and null is returned. A null object is written
	 * as the text "null".
	 */
	public static String toJsonString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static <T> T read(String json, JavaType type) {
		// A string of spaces counts as empty because it is trimmed first.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJsonString(String json, Class<T> clazz) {
		return read(json, MAPPER.getTypeFactory().constructType(clazz));
	}

	/**
	 * This goes through convertValue rather than read, so a conversion error is thrown and does
	 * not come back as null.
	 */
	public static <T> T fromJsonMap(Map<?, ?> map, Class<T> clazz) {
		return map == null ? null : MAPPER.convertValue(map, clazz);
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
		return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
	}

	/**
	 * Duplicates collapse and element order is lost, since the result is a HashSet.
	 */
	public static <T> Set<T> fromJsonStringToSet(String json, Class<T> clazz) {
		return read(json, MAPPER.getTypeFactory().constructCollectionType(HashSet.class, clazz));
	}

	public static <K, V> Map<K, V> fromJsonStringToMap(String json, Class<K> keyClass, Class<V> valueClass) {
		return fromJsonStringToLinkedHashMap(json, keyClass, valueClass);
	}

	/**
	 * The map keeps the keys in the order they appear in the JSON.
	 */
	public static <K, V> LinkedHashMap<K, V> fromJsonStringToLinkedHashMap(String json, Class<K> keyClass,
			Class<V> valueClass) {
		return read(json, MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class, keyClass, valueClass));
	}
}
