package com.zenvetix.tonglou.bean;

/**
 * A mutable holder, so an inner class can change a value of its enclosing method.
 */
public class ValueBean<T> {

	private T value;

	public ValueBean() {
	}

	public ValueBean(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
