/*
 * Holds one coin total as a primitive long, 0 when unset.
 */
package com.zenvetix.tonglou.bean;

public class ScoreBean {

	private long coins;

	public long getCoins() {
		return coins;
	}

	public void setCoins(long coins) {
		this.coins = coins;
	}
}
