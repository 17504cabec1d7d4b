/*
 * Carries one reminder entry: a user id, a list of nicknames, an action type as text, a photo and
 * some content. A static table turns the action text into one of ten int codes. That table is
 * filled once in the static initializer and read afterwards only through getActionTypeIntValue.
 */
package com.zenvetix.tonglou.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindBean {
	// 赞
	public static final int ACTION_TYPE_LIKE = 0;
	// 分享
	public static final int ACTION_TYPE_SHARE = 1;
	// 回复
	public static final int ACTION_TYPE_REPLY = 2;
	// 添加好友
	public static final int ACTION_TYPE_FRIEND = 3;
	// 站队
	public static final int ACTION_TYPE_JOIN = 4;
	// 领取代金券
	public static final int ACTION_TYPE_SHARE_COUPON = 5;
	// 分享POI
	public static final int ACTION_TYPE_SHARE_POI = 6;
	// 分享热点
	public static final int ACTION_TYPE_SHARE_HOTSPOT = 7;
	// 点赞用户
	public static final int ACTION_TYPE_PRAISE = 8;
	 // @
	public static final int ACTION_TYPE_AT_ME = 9;
	/**
	 * Keys are the action strings and values are the ACTION_TYPE codes. Keys do not always match
	 * constant names; for example "like_user" maps to 8, which is ACTION_TYPE_PRAISE.
	 */
	private static Map<String, Integer> actionMap = new HashMap<String, Integer>();
	static {
		actionMap.put("like", ACTION_TYPE_LIKE);
		actionMap.put("share", ACTION_TYPE_SHARE);
		actionMap.put("reply", ACTION_TYPE_REPLY);
		actionMap.put("friend", ACTION_TYPE_FRIEND);
		actionMap.put("join", ACTION_TYPE_JOIN);
		actionMap.put("share_coupon", ACTION_TYPE_SHARE_COUPON);
		actionMap.put("share_poi", ACTION_TYPE_SHARE_POI);
		actionMap.put("share_hotspot", ACTION_TYPE_SHARE_HOTSPOT);
		actionMap.put("like_user", ACTION_TYPE_PRAISE);
		actionMap.put("at_me", ACTION_TYPE_AT_ME);
	}

	private long userId;
	private List<String> nicknames;
	private String actionType;
	private String userPhoto;
	private String content;

	/**
	 * Looks up actionType in actionMap and unboxes the Integer. If actionType is null or not one
	 * of the ten keys, get returns null and the unboxing throws NullPointerException, so this
	 * needs actionType to hold a known key.
	 */
	public int getActionTypeIntValue() {
		return actionMap.get(getActionType());
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<String> getNicknames() {
		return nicknames;
	}

	public void setNicknames(List<String> nicknames) {
		this.nicknames = nicknames;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
