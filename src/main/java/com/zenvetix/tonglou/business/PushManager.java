/*
 * Routes incoming push messages for the app. handleMessageIntent first updates badge counts or
 * plays a sound according to the message type. A clicked message is then dispatched into the
 * push-message flow. If the manager is not initialized, the click instead stores the intent and
 * message and launches the app, and handleWakeUpMessage replays that pair later. startService
 * starts the Baidu push service, and if no context exists yet it is deferred until initDelegate
 * supplies one. isInitialized, set by initDelegate and reset by clear, backs isMemoryReleased,
 * which picks the wake-up path.
 */
package com.zenvetix.tonglou.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvetix.tonglou.app.IPushMessageNames;
import com.zenvetix.tonglou.app.push.BaiduPushUtil;
import com.zenvetix.tonglou.app.push.PushMessage;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.SoundUtil;

public class PushManager extends AbstractManager implements IPushMessageNames {
    public interface OnReceiveMessageListener {
        public boolean handlePushMessageIntent(Context context, Intent intent, PushMessage message);

        public boolean isShowPushNotification(PushMessage message);
    }

    /**
     * Eagerly created singleton; getInstance only builds a new one if this field has become null.
     */
    private static PushManager manager = new PushManager();
    private boolean            isInitialized    = false;
    private Context            context;
    /**
     * Wall-clock milliseconds of the latest call into startWork.
     */
    private long               startServiceTime;
    /**
     * wakeUpMessage and wakeUpIntent are set together on a click while released and cleared
     * together in handleWakeUpMessage.
     */
    private PushMessage        wakeUpMessage = null;
    private Intent             wakeUpIntent  = null;
    /**
     * True when startService ran before any context was known; initDelegate consumes it and
     * retries the start once.
     */
    private boolean            postStartService = false;

    public static PushManager getInstance() {
        if (manager == null) {
            manager = new PushManager();
        }
        return manager;
    }

    @Override
    protected void initDelegate(Context context) {
        isInitialized = true;
        this.context = context;
        // The flag is reset before retrying, and since context is now set, startService takes the
        // startWork branch instead of deferring again.
        if (postStartService) {
            postStartService = false;
            startService();
        }
    }

    @Override
    protected boolean isMemoryReleased() {
        return !isInitialized;
    }

    @Override
    public void clear() {
        // Only the flag is reset; context and any parked wake-up message are kept, so a later
        // startService starts work directly.
        isInitialized = false;
    }

    public void startService() {
        if (context == null) {
            // 如果启动的时候还未初始化，则放置这里
            postStartService = true;
        } else {
            startServiceTime = System.currentTimeMillis();
            // Uses the application context and the API key that BaiduPushUtil looks up under the
            // given metadata name.
            com.baidu.android.pushservice.PushManager.startWork(context.getApplicationContext(), 0,
                    BaiduPushUtil.getMetaValue(context, "com.baidu.pushservice.API_KEY"));
        }
    }

    public void stopService() {
        // Any exception from stopWork is printed and swallowed, so stopping never propagates a
        // failure to the caller.
        try {
            com.baidu.android.pushservice.PushManager.stopWork(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowNotification(PushMessage message) {
        // The message is not consulted; a notification is shown exactly when ContextManager
        // reports the app is not in the foreground.
        return !ContextManager.getInstance().isRunningForground();
    }

    public void handleMessageIntent(final Context context, Intent intent, final PushMessage message, boolean isClick) {
        // 设置各种角标
        handleCommon(context, message);
        // handleCommon has already run for every message, clicked or not, before this routing.
        if (isClick) {
            // 唤醒应用
            if (isMemoryReleased()) {
                // 保存消息，待应用启动后处理
                this.wakeUpIntent = intent;
                this.wakeUpMessage = message;
                // 启动应用
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // The custom action marks this launch as coming from a push message.
                launchIntent.setAction("com.zenvetix.tonglou.action.MESSAGE");
                context.startActivity(launchIntent);
            } else {
                // A click while initialized is dispatched with isForeground false.
                dispatchMessageFlow(context, intent, message, false);
            }
        } else {
            // 仅在前台时分发消息
            if (ContextManager.getInstance().isRunningForground()) {
                // Unclicked messages in the background are not dispatched; only the badge or sound
                // effects of handleCommon apply.
                dispatchMessageFlow(context, intent, message, true);
            }
        }
    }

    private void handleCommon(final Context context, final PushMessage message) {
        // The badge manager is given the context on every message before any counter is set.
        BadgeMananger.getInstance().init(context);
        // 根据推送类型更新角标或播放提示音
        switch (message.getType()) {
            case 38:
                BadgeMananger.getInstance().updateBadges();
                break;
            case 48:
                BadgeMananger.getInstance().setCarpoolOfferOrderBadgeCount(1);
                BadgeMananger.getInstance().updateBadges();
                break;
            case 51:
            case 52:
            case 53:
                BadgeMananger.getInstance().setMyBadgeCount(1);
                BadgeMananger.getInstance().updateBadges();
                break;
            case 55:
                BadgeMananger.getInstance().setCarpoolMatchedPassengerBadgeCount(1);
                BadgeMananger.getInstance().updateBadges();
                break;
            case 56:
                BadgeMananger.getInstance().setCarpoolMatchedOfferBadgeCount(1);
                BadgeMananger.getInstance().updateBadges();
                break;
            case 58:
            case 59:
                BadgeMananger.getInstance().setCommentBadgeCount(1);
                BadgeMananger.getInstance().updateBadges();
                break;
            case 63:// 乘客上车
                SoundUtil.vibrator(context);
                SoundUtil.playCarpoolPassengerGetOn(context);
                break;
            case 64:// 乘客下车
                SoundUtil.vibrator(context);
                SoundUtil.playCarpoolPassengerGetOff(context);
                break;
            default:
                break;
        }
    }

    public boolean handleWakeUpMessage(Activity activity) {
        boolean result = false;
        PushMessage message = this.wakeUpMessage;
        Intent intent = this.wakeUpIntent;
        // Both fields are cleared before replaying, so the stored pair is consumed once even if
        // handling stores a new one.
        this.wakeUpIntent = null;
        this.wakeUpMessage = null;
        if (message != null && intent != null) {
            result = true;
            // Replayed as a click; if the manager is still released here, handleMessageIntent
            // parks the pair again and relaunches the app.
            handleMessageIntent(activity, intent, message, true);
        }
        return result;
    }

    public void dispatchMessageFlow(Context context, Intent intent, PushMessage message, boolean isForeground) {
        // Only the context, the foreground flag and the message are forwarded; the intent is not
        // passed on.
        FlowUtil.startPushMessageFilter(context, isForeground, message);
    }
}
