/*
 * Flattens a ChatMessage into a per-conversation summary record and compares such records by
 * conversation. constructHistorySnapshot copies the text, alt, status, time, numeric type code and
 * carpool flags, then keys the snapshot either by chat room id or by the other party's uid.
 * isEqual and isChatMessageHistorySnapshot both treat a non-null chatRoomId as the room key, so a
 * snapshot for a direct chat must keep chatRoomId null.
 */
package com.zenvetix.tonglou.data;

public class ChatHistorySnapshot {


    private int messageStatus;
    private boolean isMessageFromCarpoolOffer;
    private boolean isMessageFromCarpoolPassenger;
    private int messageType;
    /**
     * Boxed so that null can mark a direct chat; isChatRoomHistorySnapshot depends on this.
     */
    private Long chatRoomId;
    /**
     * Other party's id for a direct chat; left at 0 in room snapshots.
     */
    private long uid;
    private String message;
    private String alt;
    private long messageTime;

    public boolean isMessageFromCarpoolOffer() {
        return isMessageFromCarpoolOffer;
    }

    public void setMessageFromCarpoolOffer(boolean isMessageFromCarpoolOffer) {
        this.isMessageFromCarpoolOffer = isMessageFromCarpoolOffer;
    }

    public boolean isMessageFromCarpoolPassenger() {
        return isMessageFromCarpoolPassenger;
    }

    public void setMessageFromCarpoolPassenger(boolean isMessageFromCarpoolPassenger) {
        this.isMessageFromCarpoolPassenger = isMessageFromCarpoolPassenger;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Long getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(Long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * For a room message only chatRoomId is set and uid stays 0; otherwise chatRoomId stays null
     * and uid comes from praseUUid, which picks the receiver when the current user sent the
     * message.
     */
    public static final ChatHistorySnapshot constructHistorySnapshot(ChatMessage chatMessage) {
        ChatHistorySnapshot snapshot = new ChatHistorySnapshot();
        snapshot.setMessage(chatMessage.getContent().getContent());
        snapshot.setAlt(chatMessage.getContent().getAlt());
        snapshot.setMessageStatus(chatMessage.getStatus());
        snapshot.setMessageTime(chatMessage.getMessage().getCreateTime());
        snapshot.setMessageType(ChatMessage.getContentType(chatMessage));
        snapshot.setMessageFromCarpoolOffer(chatMessage.getMessage().isMessageFromCarpoolOffer());
        snapshot.setMessageFromCarpoolPassenger(chatMessage.getMessage().isMessageFromCarpoolPassenger());

        if (ChatMessage.isChatRoomMessage(chatMessage)) {
            snapshot.setChatRoomId(chatMessage.getMessage().getChatRoomId());
        } else {
            snapshot.setUid(ChatMessage.praseUUid(chatMessage));
        }

        return snapshot;
    }

    public static boolean isChatRoomHistorySnapshot(ChatHistorySnapshot historySnapshot) {
        return historySnapshot.getChatRoomId() != null;
    }

    /**
     * A room snapshot and a direct snapshot are never equal; room ids are compared by value, and
     * two direct snapshots whose uid is 0 count as equal.
     */
    public static boolean isEqual(ChatHistorySnapshot left, ChatHistorySnapshot right) {
        boolean isLeftSnapshotForChatRoom = isChatRoomHistorySnapshot(left);
        boolean isRightSnapshotForChatRoom = isChatRoomHistorySnapshot(right);

        boolean isSame = false;
        if (isLeftSnapshotForChatRoom && isRightSnapshotForChatRoom) {
            isSame = left.getChatRoomId().equals(right.getChatRoomId());
        } else if (!isLeftSnapshotForChatRoom && !isRightSnapshotForChatRoom) {
            isSame = (left.getUid() == right.getUid());
        }
        return isSame;
    }

    /**
     * Same matching rule as isEqual, with the message side keyed by its MessageBean room id or by
     * praseUUid, so a message matches the snapshot of its own conversation.
     */
    public static boolean isChatMessageHistorySnapshot(ChatHistorySnapshot chatHistorySnapshot,
            ChatMessage chatMessage) {
        boolean isLeftSnapshotForChatRoom = isChatRoomHistorySnapshot(chatHistorySnapshot);
        boolean isRightSnapshotForChatRoom = ChatMessage.isChatRoomMessage(chatMessage);

        boolean isSame = false;
        if (isLeftSnapshotForChatRoom && isRightSnapshotForChatRoom) {
            isSame = chatHistorySnapshot.getChatRoomId()
                    .equals(chatMessage.getMessage().getChatRoomId());
        } else if (!isLeftSnapshotForChatRoom && !isRightSnapshotForChatRoom) {
            isSame = (chatHistorySnapshot.getUid() == ChatMessage.praseUUid(chatMessage));
        }
        return isSame;
    }


}
