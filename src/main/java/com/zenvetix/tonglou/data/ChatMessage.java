/*
 * Wraps a MessageBean with a parsed ChatMessageContent, a local send status and a local id, plus
 * static helpers that classify and decode messages. setMessage and setContent keep the two views
 * in step: a bean with attachment type "custom" has its content text parsed as JSON, any other
 * bean is copied field by field, and setting content writes it back into the bean as JSON.
 * getContentType maps the type string to an int code, and the contentOf helpers parse the content
 * text into a specific info class.
 */
package com.zenvetix.tonglou.data;

import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.util.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ChatMessage {

    /**
     * Status values are distinct bits (1, 2, 4, 8, 16), so they can be OR-ed together and tested
     * with a mask.
     */
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_DONE = 1 << 1;
    public static final int MSG_STATUS_SEND_FAIL = 1 << 2;
    public static final int MSG_STATUS_READED = 1 << 3;
    public static final int MSG_STATUS_UNREADED = 1 << 4;

    public static final int MSG_TYPE_UNKNOWN = -1;
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_VOICE = 1;
    public static final int MSG_TYPE_FACE = 2;
    public static final int MSG_TYPE_MEET = 3;
    public static final int MSG_TYPE_EDIT_CHAT_ROOM_TITLE = 4;
    public static final int MSG_TYPE_IMAGE = 5;
    public static final int MSG_TYPE_VIDEO = 6;
    public static final int MSG_TYPE_FACE_HTML = 7;
    public static final int MSG_TYPE_CARPOOL_DEMAND = 8;
    public static final int MSG_TYPE_CARPOOL_DEMAND_CONFIRM = 9;
    public static final int MSG_TYPE_SHARE_PHONE = 10;
    public static final int MSG_TYPE_CARPOOL_CANCEL = 11;
    public static final int MSG_TYPE_CARPOOL_COST = 12;
    public static final int MSG_TYPE_CARPOOL_DEMAND_AGAIN = 13;

    /**
     * Of these three, getContentType returns only NEW_UNSUPPORT and UESR_VERIFIED; it never
     * returns INNER.
     */
    public static final int MSG_TYPE_INNER = -100;
    public static final int MSG_TYPE_NEW_UNSUPPORT = 100001;
    public static final int MSG_TYPE_UESR_VERIFIED = 100002;

    private MessageBean message;
    /**
     * Starts non-null so getContent works before setMessage; the non-custom branch of setMessage
     * fills this same object in place.
     */
    private ChatMessageContent content = new ChatMessageContent();
    private int status;
    private long localId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MessageBean getMessage() {
        return message;
    }

    /**
     * The bean is stored before the try, so with a null bean the NullPointerException from reading
     * it is caught and printed and content is left unchanged.
     */
    public void setMessage(MessageBean message) {
        this.message = message;
        try {
            if ("custom".equals(message.getAttachmentType())) {
                // Replaces the content object; if this call throws, the exception is printed and
                // the previous content is kept.
                content = JsonUtil.fromJsonString(message.getContent(), ChatMessageContent.class);
            } else {
                content.setType(message.getAttachmentType());
                content.setContent(message.getContent());
                content.setAlt(message.getAlt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    public ChatMessageContent getContent() {
        return content;
    }

    @JsonIgnore
    public void setContent(ChatMessageContent content) {
        // Kept locally even when no bean is attached; the bean's content text is refreshed only
        // once a bean exists, and its attachment type is not changed here.
        this.content = content;
        try {
            if (message != null) {
                message.setContent(JsonUtil.toJsonString(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * False when either wrapper is null.
     */
    @Deprecated
    public static boolean isSameMessage(ChatMessage msg1, ChatMessage msg2) {
        if (msg1 != null && msg2 != null) {
            return MessageBean.isSameMessage(msg1.getMessage(), msg2.getMessage());
        }
        return false;
    }

    public static boolean isChatRoomMessage(ChatMessage chatMessage) {
        return MessageBean.isChatRoomMessage(chatMessage.getMessage());
    }

    public static final long getSenderLongValue(ChatMessage chatMessage) {
        return MessageBean.getSenderLongValue(chatMessage.getMessage());
    }

    /**
     * Returns the other party's id for a direct chat and 0 for a room message. Example: the
     * current user 42 sends to 7, the sender equals 42, so the receiver value for type 0 (7) is
     * returned; a message from 7 returns 7.
     */
    public static long praseUUid(ChatMessage msg) {
        long uid = 0;

        // 不是群聊
        if (!isChatRoomMessage(msg)) {
            // 如果sender是自己，先取到receiver，否则直接取sender
            uid = getSenderLongValue(msg);
            if (uid == ContextManager.getInstance().getCurrentUserId()) {
                uid = getReceiverLongValue(msg, 0);
            }
        }

        return uid;
    }

    public static final long getReceiverLongValue(ChatMessage chatMessage, int receiverType) {
        return MessageBean.getReceiverLongValue(chatMessage.getMessage(), receiverType);
    }

    /**
     * Known strings are checked first, so they never reach the fallback branches. An unknown
     * non-blank type with a non-blank alt gives MSG_TYPE_NEW_UNSUPPORT; an empty string counts as
     * text. Anything else, such as "meet" with no alt or a blank "  ", gives MSG_TYPE_UNKNOWN.
     */
    public static final int getContentType(ChatMessage msgEntry) {
        String type = msgEntry.getContent().getType();

        if (type == null) {
            return MSG_TYPE_UNKNOWN;
        } else if ("image".equals(type)) {
            return MSG_TYPE_IMAGE;
        } else if ("voice".equals(type)) {
            return MSG_TYPE_VOICE;
        } else if ("video".equals(type)) {
            return MSG_TYPE_VIDEO;
        } else if ("face".equals(type)) {
            return MSG_TYPE_FACE;
        } else if ("face_html".equals(type)) {
            return MSG_TYPE_FACE_HTML;
        } else if ("cp_demand".equals(type)) {
            return MSG_TYPE_CARPOOL_DEMAND;
        } else if ("cp_demand_confirm".equals(type)) {
            return MSG_TYPE_CARPOOL_DEMAND_CONFIRM;
        } else if ("edit_chatroom_title".equals(type)) {
            return MSG_TYPE_EDIT_CHAT_ROOM_TITLE;
        } else if ("cp_phone".equals(type)) {
            return MSG_TYPE_SHARE_PHONE;
        } else if ("cp_cancel".equals(type)) {
            return MSG_TYPE_CARPOOL_CANCEL;
        } else if ("cp_cost".equals(type)) {
            return MSG_TYPE_CARPOOL_COST;
        } else if ("cp_demand_again".equals(type)) {
            return MSG_TYPE_CARPOOL_DEMAND_AGAIN;
        } else if ("text".equals(type)) {
            return MSG_TYPE_TEXT;
        } else if ("user_verified".equals(type)) {
            return MSG_TYPE_UESR_VERIFIED;
        } else if (type.trim().length() > 0
                && msgEntry.getContent().getAlt() != null &&
                msgEntry.getContent().getAlt().trim().length() > 0) {
            return MSG_TYPE_NEW_UNSUPPORT;
        } else if ("".equals(type)) {
            return MSG_TYPE_TEXT;
        }
        return MSG_TYPE_UNKNOWN;
    }

    /**
     * Each contentOf helper parses the same content text into a different class without checking
     * the type code, so the caller must pick the helper that matches getContentType.
     */
    public static AssetInfo contentOfAssetInfo(ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(), AssetInfo.class);
    }

    public static AudioInfo contentOfAudioInfo(ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(), AudioInfo.class);
    }

    public static FaceHtmlInfo contentOfFaceHtmlInfo(ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(), FaceHtmlInfo.class);
    }

    public static CarpoolDemandBean contentOfCarpoolDemandInfo(ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(),
                CarpoolDemandBean.class);
    }

    public static CarpoolDemandConfirmInfo contentOfCarpoolDemandConfirmInfo(
            ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(),
                CarpoolDemandConfirmInfo.class);
    }

    public static LinkInfo contentOfLinkInfo(ChatMessage msgEntry) {
        return JsonUtil.fromJsonString(msgEntry.getContent().getContent(), LinkInfo.class);
    }
}
