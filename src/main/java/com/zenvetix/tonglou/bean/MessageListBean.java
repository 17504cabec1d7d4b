/*
 * Holds two independent lists, MessageBean entries and FeedBean entries. Either may be null when
 * unset, and nothing here links one list to the other.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class MessageListBean {

	private List<MessageBean> messageList;
	private List<FeedBean> feedList;

	public List<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageBean> messageList) {
		this.messageList = messageList;
	}

	public List<FeedBean> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<FeedBean> feedList) {
		this.feedList = feedList;
	}
}
