/*
 * One log record: a long timestamp with type, action and parameters strings. parameters is a
 * single string, so any structured arguments must already be encoded by whoever fills it.
 */
package com.zenvetix.tonglou.business.log;

public class LogData {

	private long timestamp;
	private String type;
	private String action;
	private String parameters;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
