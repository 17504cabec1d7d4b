/*
 * An audio clip: a string id, a long duration and a string-to-string settings map, which stays
 * null until set.
 */
package com.zenvetix.tonglou.data;

import java.util.Map;

public class AudioInfo {

	private String audioId;
	private long duration;
	private Map<String, String> settings;

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}
}
