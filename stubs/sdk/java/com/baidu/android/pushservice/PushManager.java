// Stand-in for Baidu push's PushManager: binding answers at once with a bind broadcast (error code 0) to the app's own receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        // Ids stay the same for one app and key, as a real binding's would.
        String id = UUID.nameUUIDFromBytes((context.getPackageName() + apiKey).getBytes()).toString().replace("-", "");
        context.sendBroadcast(intent(context, FrontiaPushMessageReceiver.ACTION_BIND)
                .putExtra("appid", String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())))
                .putExtra("user_id", id.substring(0, 16)).putExtra("channel_id", id.substring(16)));
    }

    public static void stopWork(Context context) {
        context.sendBroadcast(intent(context, FrontiaPushMessageReceiver.ACTION_UNBIND));
    }

    private static Intent intent(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra("error_code", 0)
                .putExtra("request_id", String.valueOf(System.currentTimeMillis()));
    }
}
