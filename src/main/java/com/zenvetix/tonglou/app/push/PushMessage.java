/*
 * Holds one push message: the alert text and a string map of custom fields. setPayload copies the
 * sound, numeric type, receiver and sender out of that map into fields whose getters carry
 * @JsonIgnore, so Jackson handles only alert and payload while PushMessageReceiver reads the
 * copies.
 */
package com.zenvetix.tonglou.app.push;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 推送消息
 */
public class PushMessage {
    
    /**
     * 推送给所有用户
     */
    public static final String ALL_USER_FLAG = "*";
    
    /**
     * JSON 推送中，消息接收者属性名
     */
    public static final String ATTR_PUSH_RECEIVER = "r";
    
    /**
     * JSON 推送中，消息发送者属性名
     */
    public static final String ATTR_PUSH_SENDER = "s";
    
    /**
     * JSON 推送中，声音属性名
     */
    public static final String ATTR_PUSH_SOUND = "pushSound";
    
    /**
     * JSON 推送中，推送类型属性名
     */
    public static final String ATTR_PUSH_TYPE = "t";
    
    /**
     * 推送消息内容
     */
    private String alert;
    
    /**
     * 自定义消息
     */
    private Map<String, String> payload;
    
    /**
     * 属性：声音
     */
    private String sound;
    
    /**
     * 属性：推送消息类型
     */
    private int type;
    
    /**
     * 属性：消息接收者
     */
    private String receiver;
    
    /**
     * 属性：消息发送者
     */
    private String sender;

    public PushMessage() {
        super();
    }

    /**
     * Goes through the setters so the payload's fields are copied out as the object is built.
     */
    public PushMessage(String alert, Map<String, String> payload) {
        super();
        setAlert(alert);
        setPayload(payload);
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
        // A null payload leaves sound, type, receiver and sender as they were.
        if (payload != null) {
            try {
                this.sound = payload.get(ATTR_PUSH_SOUND);
                // A missing or non-numeric "t" makes Integer.valueOf throw; after the catch,
                // receiver and sender stay unset because they are read after it, e.g.
                // {"r":"*","t":"x"} leaves receiver null.
                this.type = Integer.valueOf(payload.get(ATTR_PUSH_TYPE));
                this.receiver = payload.get(ATTR_PUSH_RECEIVER);
                this.sender = payload.get(ATTR_PUSH_SENDER);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @JsonIgnore
    public String getSound() {
        return sound;
    }

    @JsonIgnore
    public String getSender() {
        return sender;
    }
    
    @JsonIgnore
    public String getReceiver() {
        return receiver;
    }

    @JsonIgnore
    public int getType() {
        return type;
    }
    
}
