/*
 * A version check reply: latest version, notes and download URL strings, plus an int status.
 */
package com.zenvetix.tonglou.bean;

public class VersionBean {

	private String latestVersion;
	/**
	 * An int, unlike ResponseBean's string status. This class does not extend ResponseBean, so it
	 * has no isSuccess check.
	 */
	private int status;
	private String notes;
	private String downloadUrl;

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
