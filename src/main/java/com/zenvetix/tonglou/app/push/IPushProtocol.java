package com.zenvetix.tonglou.app.push;

/**
 * Key names looked up in a push payload. PushMessage declares the same four values, so a change
 * here must be made there too.
 */
public interface IPushProtocol {
    
    /**
     * JSON 推送中，推送类型属性名
     */
    String ATTR_PUSH_TYPE = "t";
    
    /**
     * JSON 推送中，消息接收者属性名
     */
    String ATTR_PUSH_RECEIVER = "r";
    
    /**
     * JSON 推送中，消息发送者属性名
     */
    String ATTR_PUSH_SENDER = "s";
    
    /**
     * JSON 推送中，声音属性名
     */
    String ATTR_PUSH_SOUND = "pushSound";
}
