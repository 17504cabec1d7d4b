/*
 * Holds a single feed id as a primitive long, 0 when unset.
 */
package com.zenvetix.tonglou.bean;

public class FeedBean {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
