/*
 * Pairs a primitive long user id, which reads 0 when unset, with a status string and a comment
 * text, through getters and setters only.
 */
package com.zenvetix.tonglou.bean;

public class CarpoolOrderCommentBean {

	private long userId;
	private String status;
	private String comment;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
