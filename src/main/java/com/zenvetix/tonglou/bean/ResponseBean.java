package com.zenvetix.tonglou.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Common part of the server's answers. Status "1" is success; scores are the points the request
 * earned.
 */
public class ResponseBean {

	private String status;
	private String errorMessage;
	private List<ScoreRecordBean> scores;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<ScoreRecordBean> getScores() {
		return scores;
	}

	public void setScores(List<ScoreRecordBean> scores) {
		this.scores = scores;
	}

	@JsonIgnore
	public boolean isSuccess() {
		return "1".equals(status);
	}
}
