// Stand-in for Baidu Frontia's FrontiaPushMessageReceiver: turns the push broadcasts below into the callbacks.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Actions and extras:
 * ACTION_BIND: error_code (int), appid, user_id, channel_id, request_id -> onBind;
 * ACTION_UNBIND: error_code, request_id -> onUnbind;
 * ACTION_MESSAGE: message_string, extra_extra_custom_content -> onMessage;
 * ACTION_CLICK: notification_title, notification_content, extra_extra_custom_content -> onNotificationClicked.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        String custom = intent.getStringExtra("extra_extra_custom_content");
        // Only these four actions are dispatched, so onSetTags, onDelTags and onListTags are never
        // called here, whereas the Baidu push SDK calls them with the results of tag requests.
        switch (action) {
            case ACTION_BIND:
                onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
                break;
            case ACTION_UNBIND:
                onUnbind(context, errorCode, requestId);
                break;
            case ACTION_MESSAGE:
                onMessage(context, intent.getStringExtra("message_string"), custom);
                break;
            case ACTION_CLICK:
                onNotificationClicked(context, intent.getStringExtra("notification_title"),
                        intent.getStringExtra("notification_content"), custom);
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
