/*
 * Pairs a ChatRoomBean with a list of member ids. Its static helpers accept a null bean and return
 * 0 or false instead of throwing.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class ChatRoomDetailBean {

	private ChatRoomBean chatRoomInfo;
	
	private List<Long> memberList;

	public ChatRoomBean getChatRoomInfo() {
		return chatRoomInfo;
	}

	public void setChatRoomInfo(ChatRoomBean chatRoomInfo) {
		this.chatRoomInfo = chatRoomInfo;
	}

	public List<Long> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Long> memberList) {
		this.memberList = memberList;
	}
	
	/**
	 * Returns 0 for a null outer bean. A null chatRoomInfo is passed on, and ChatRoomBean's helper
	 * returns 0 for it.
	 */
	public static final long getCarpoolChatRoomOrderId(ChatRoomDetailBean chatRoom) {
		return chatRoom != null? ChatRoomBean.getCarpoolChatRoomOrderId(chatRoom.getChatRoomInfo()) : 0L;
	}
	
	public static final boolean isCarpoolChatRoom(ChatRoomDetailBean chatRoom) {
		// Both the outer bean and chatRoomInfo are checked for null; false is returned when
		// either is missing.
		return chatRoom != null && chatRoom.getChatRoomInfo() != null? ChatRoomBean.CHAT_ROOM_TYPE_CARPOOL_ORDER.equals(chatRoom.getChatRoomInfo().getChatRoomType()) : false;
	}
}
