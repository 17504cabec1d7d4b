/*
 * Holds a list of ChatRoomBean with plain accessors; unlike the offer list, it does not extend
 * ResponseBean.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;

public class ChatRoomListBean {

	private List<ChatRoomBean> chatRooms;

	public List<ChatRoomBean> getChatRooms() {
		return chatRooms;
	}

	public void setChatRooms(List<ChatRoomBean> chatRooms) {
		this.chatRooms = chatRooms;
	}
}
