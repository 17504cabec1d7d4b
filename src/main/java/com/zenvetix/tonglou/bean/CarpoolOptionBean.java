/*
 * Holds three boolean options, noSmoke, onlyFemale and sysUser, with plain accessors. Each stays
 * false until set.
 */
package com.zenvetix.tonglou.bean;

public class CarpoolOptionBean {

	private boolean noSmoke;

	private boolean onlyFemale;

	private boolean sysUser;

	public boolean isNoSmoke() {
		return noSmoke;
	}

	public void setNoSmoke(boolean noSmoke) {
		this.noSmoke = noSmoke;
	}

	public boolean isOnlyFemale() {
		return onlyFemale;
	}

	public void setOnlyFemale(boolean onlyFemale) {
		this.onlyFemale = onlyFemale;
	}

	public boolean isSysUser() {
		return sysUser;
	}

	public void setSysUser(boolean sysUser) {
		this.sysUser = sysUser;
	}
}
