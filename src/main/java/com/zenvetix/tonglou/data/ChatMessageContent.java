/*
 * Holds a message's type string, its payload text and an alt text; ChatMessage either parses it
 * from a bean's JSON content or fills it from the bean's fields.
 */
package com.zenvetix.tonglou.data;

public class ChatMessageContent {

    private String type;
    /**
     * For structured types this is itself JSON text, which ChatMessage's contentOf helpers parse
     * into an info class.
     */
    private String content;
    /**
     * getContentType uses a non-blank alt to mark an unrecognised type as unsupported instead of
     * unknown.
     */
    private String alt;

    /**
     * These match the strings getContentType compares against, except "meet" and "link", which
     * have no branch there.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_VOICE = "voice";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_FACE_HTML = "face_html";
    public static final String TYPE_CARPOOL_DEMAND = "cp_demand";
    public static final String TYPE_CARPOOL_COST = "cp_cost";
    public static final String TYPE_CARPOOL_DEAMND_AGAIN = "cp_demand_again";
    public static final String TYPE_CARPOOL_DEMAND_CONFIRM = "cp_demand_confirm";
    public static final String TYPE_SHARE_PHONE = "cp_phone";
    public static final String TYPE_MEET = "meet";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_FACE = "face";
    public static final String TYPE_CHATROOM_TITLE = "edit_chatroom_title";
    public static final String TYPE_CARPOOL_CANCEL = "cp_cancel";
    public static final String TYPE_USER_VERIFIED = "user_verified";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }
}
