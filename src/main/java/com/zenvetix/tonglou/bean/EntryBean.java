package com.zenvetix.tonglou.bean;

/**
 * A key with its value, e.g. a group title with the group's items.
 */
public class EntryBean<K, V> {

	private K key;
	private V value;

	public EntryBean(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
