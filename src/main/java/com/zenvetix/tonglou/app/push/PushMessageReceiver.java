/*
 * Handles callbacks from the Baidu Frontia push service. On binding, the channel and user ids are
 * joined into a device token, which is sent only when a device id is already stored. Messages and
 * notification clicks are each wrapped in an intent carrying the raw JSON under "message_string"
 * and passed to handleMessage, which builds a PushMessage. A non-click with alert text that
 * PushManager approves becomes a system notification whose tap broadcasts back to this class with
 * the click action; any other case goes to PushManager only when addressed to all users or the
 * current user.
 */
package com.zenvetix.tonglou.app.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.PushManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.login.UpdateDeviceTokenRequest;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;

import java.util.List;
import java.util.Map;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
    static String TAG = "BaiduPush";
    
    /**
     * Bumped for each notification so every PendingIntent has its own request code; intents
     * differing only in extras would otherwise match an earlier one. Static, so it starts again at
     * 1 in a new process.
     */
    static int requestCode = 1;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.d(TAG, "onBind, errorCode = " + errorCode + ", appid = " + appid
                + ", userId = " + userId + ", channelId = " + channelId + ", requestId = " + requestId);
        
        // Token is channelId, a colon, then userId, e.g. channel "abc" and user "42" give
        // "abc:42".
        String deviceToken = channelId+":"+userId;
        
        Log.d(TAG, "device token = " + deviceToken + ", device info = " + DeviceInfo.getInstance().getDeviceInfo(context));
        String deviceId = DeviceInfo.getInstance().getDeviceIdFromServer(context);
        // A null or empty id from getDeviceIdFromServer skips the request, so the token is sent
        // only when a device id exists.
        if(deviceId != null && deviceId.length() > 0) {
            // 已经注册设备，则直接更新 device token
            NetworkTask.execute(new UpdateDeviceTokenRequest(context, deviceToken),
                    new IActionListener() {
                        @Override
                        public void actionFinished(HttpRequest request, HttpResponse response) {
                            Log.d(TAG, "response = " + response.getStatus() + ", " + response.getResponseString());
                        }
                    });
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId) {
        
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.d(TAG, "onMessage, message = " + message + ", customContentString = " + customContentString);
        // The MESSAGE action marks this as a non-click for handleMessage, which reads the JSON
        // from "message_string"; customContentString is only logged.
        Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        intent.putExtra("message_string", message);
        handleMessage(context, intent);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Log.d(TAG, "onNotificationClicked, title = " + title
                + ", desc = " + description + ", custom = " + customContentString);
        Intent intent = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        // For a click the custom content string, not the title or description, is what gets
        // parsed.
        intent.putExtra("message_string", customContentString);
        handleMessage(context, intent);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags,
            List<String> failTags, String requestId) {
        
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d(TAG, "onUnbind, errorCode = " + errorCode + ", requestId = " + requestId);
    }
    
    @SuppressLint("NewApi")
    private void handleMessage(Context context, Intent intent) {
        // Both callers put "message_string", so getExtras() is non-null here, though the value
        // itself may be null.
        String message = intent.getExtras().getString("message_string");
        boolean isClick = intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK");
        Log.i(TAG, "onMessage: " + message + ", action: " +intent.getAction());
        // Only text that starts with "{" and ends with "}" is parsed; null, empty or other text is
        // dropped with no action.
        boolean isValidMessage = (message != null && message.length() > 0 && message.startsWith("{") && message.endsWith("}"));
        if(isValidMessage) {
            Map<String, Object> jsonMap = JsonUtil.fromJsonStringToMap(message, String.class, Object.class);
            // custom_content becomes the payload and description the alert; an absent key leaves
            // that part null, and a null payload leaves the receiver null.
            Map<String, String> payloadMap = (Map<String, String>)jsonMap.get("custom_content");
            String alert = (String)jsonMap.get("description");
            
            PushMessage msg = new PushMessage(alert, payloadMap);
            
            // Clicks, messages without alert text and messages PushManager declines to show all
            // take the else branch instead.
            if(!isClick && alert != null && alert.length() > 0 && PushManager.getInstance().isShowNotification(msg)) {
                /**
                 * 非点击消息，并且需要显示通知至通知栏
                 */
                Log.d(TAG, "show notification!!!");
                
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "FOR_NOTIFICATION");
                // A full wake lock held for at most 1000 ms lights the screen; the timed acquire
                // releases it without an explicit release call.
                wl.acquire(1000);
                
                long notificationId = SharePreferenceUtil.getLong(context, "notification_id", 1L);
                // A stored counter gives each notification a new id so earlier ones stay: the
                // first read returns 1 and stores 2. The id is cast to int at notify, so it wraps
                // once past Integer.MAX_VALUE.
                SharePreferenceUtil.putLong(context, "notification_id", (notificationId + 1));
                
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                
                // 创建一个通知标题
                String title = context.getString(R.string.app_name);
                
                // 创建一个通知的图标
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_notification_large);
        
                Intent intent2 = new Intent("com.baidu.android.pushservice.action.notification.CLICK");   
                intent2.setClass(context, PushMessageReceiver.class);
                intent2.putExtra("notification_title", title);
                intent2.putExtra("notification_content", alert);
                intent2.putExtra("extra_extra_custom_content", message);
                // Tapping broadcasts to this receiver with the click action and the whole JSON
                // under extra_extra_custom_content; FLAG_ONE_SHOT lets the PendingIntent fire
                // once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast( context, requestCode++, intent2, PendingIntent.FLAG_ONE_SHOT);
        
                Notification.Builder nBuilder = new Notification.Builder(context)
                        .setLargeIcon(bitmap).setSmallIcon(R.drawable.app_icon_notification_small)
                        .setTicker(alert)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title).setContentText(alert);
                
                // BigTextStyle exists only from API 16, so older devices show just the one-line
                // content text.
                if (Build.VERSION.SDK_INT >= 16) {
                    Notification.BigTextStyle style = new Notification.BigTextStyle(nBuilder);
                    style.setBigContentTitle(title);
                    style.bigText(alert);
                    nBuilder.setStyle(style);
                }
                
                Notification notification = nBuilder.getNotification();
                
                // A sound is set only when the payload names one; otherwise this code leaves the
                // notification's sound untouched.
                if(msg.getSound() != null && msg.getSound().length() > 0) {
                    // 设置声音
                    Uri soundUri = null;
                    try {
                        String soundName = msg.getSound();
                        if(soundName.contains(".")) {
                            // Text from the first dot on is removed to form a raw resource name,
                            // e.g. "ding.mp3" becomes "ding".
                            soundName = soundName.substring(0, soundName.indexOf("."));
                        }
                        int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
                        if(soundId != 0) {
                            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                        }
                    } catch (Exception e) { // ignore
                    }
                    
                    if(soundUri != null) {
                        notification.sound = soundUri;
                    } else {
                        // A name with no raw resource (getIdentifier gives 0) or a lookup
                        // exception falls back to the system default sound.
                        notification.defaults |= Notification.DEFAULT_SOUND; // 默认声音
                    }
                }
                
                nm.notify((int)notificationId, notification);
            } else {
                ContextManager.getInstance().init(context);
                
                // Handled only for receiver "*" or the current user id as a string, e.g. id 42
                // matches "42"; a null receiver matches neither, so the message is dropped.
                if(PushMessage.ALL_USER_FLAG.equals(msg.getReceiver())
                        || ("" + ContextManager.getInstance().getCurrentUserId()).equals(msg.getReceiver())) {

                    try {
                        // Any exception from PushManager is printed and swallowed, so it does not
                        // leave the broadcast callback.
                        PushManager.getInstance().handleMessageIntent(context, intent, msg, isClick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
