/*
 * Holds one chat room summary as a ResponseBean: owner, title, last message and sender, update
 * time, member ids, type, an extra string and a push flag. The static helper reads an order id
 * from extra, but only for rooms whose type equals CHAT_ROOM_TYPE_CARPOOL_ORDER.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ChatRoomBean extends ResponseBean {

	/**
	 * getCarpoolChatRoomOrderId and ChatRoomDetailBean.isCarpoolChatRoom compare chatRoomType
	 * against this value with equals, so the match is exact and case-sensitive.
	 */
	public static final String CHAT_ROOM_TYPE_CARPOOL_ORDER = "CARPOOL_ORDER";
	
	private long chatRoomId;
	
	private long ownerId;
	
	private String title;
	
	private String lastMessage; 
	
	private long lastMessageSender;
	
	private long lastUpdateTime;

	private List<Long> lastMemberList;
	
	private String chatRoomType;
	
	/**
	 * Parsed by getCarpoolChatRoomOrderId as a JSON object of string keys and values, from which
	 * it reads the orderId key.
	 */
	private String extra;
	
	private boolean isPushBlocked;
	
	public long getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(long chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getLastMessageSender() {
		return lastMessageSender;
	}

	public void setLastMessageSender(long lastMessageSender) {
		this.lastMessageSender = lastMessageSender;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public List<Long> getLastMemberList() {
		return lastMemberList;
	}

	public void setLastMemberList(List<Long> lastMemberList) {
		this.lastMemberList = lastMemberList;
	}

	public String getChatRoomType() {
		return chatRoomType;
	}

	public void setChatRoomType(String chatRoomType) {
		this.chatRoomType = chatRoomType;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * With isPushBlocked and setPushBlocked, bean introspection names the property pushBlocked,
	 * not isPushBlocked.
	 */
	public boolean isPushBlocked() {
		return isPushBlocked;
	}

	public void setPushBlocked(boolean isPushBlocked) {
		this.isPushBlocked = isPushBlocked;
	}

	/**
	 * Returns 0 for a null room, any other room type, extra that JsonUtil maps to null, or a
	 * missing orderId key. For example, extra {"orderId":"42"} on a carpool-order room returns 42.
	 */
	public static final long getCarpoolChatRoomOrderId(ChatRoomBean chatRoom) {
		if (chatRoom == null || !CHAT_ROOM_TYPE_CARPOOL_ORDER.equals(chatRoom.getChatRoomType())) return 0L;
		Map<String, String> map = JsonUtil.fromJsonStringToMap(chatRoom.getExtra(), String.class, String.class);
		if (map == null) return 0L;
		String orderId = map.get("orderId");
		// Long.parseLong throws NumberFormatException for a non-numeric orderId. Nothing here
		// catches it, so it reaches the caller.
		return orderId != null? Long.parseLong(orderId) : 0;
	}
}
