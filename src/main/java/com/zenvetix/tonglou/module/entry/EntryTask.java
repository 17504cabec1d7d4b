/*
 * Runs the splash delay off the main thread and then routes to the next screen. doInBackground
 * keeps the splash up for at least the ad's show time, or one second, and loads resources first
 * when the user is already logged in. onPostExecute then opens the change-server, login or home
 * screen and starts the memory scavenger.
 */
package com.zenvetix.tonglou.module.entry;

import android.app.Activity;
import android.content.Intent;

import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.app.MemoryScavenger;
import com.zenvetix.tonglou.bean.AdsBean;
import com.zenvetix.tonglou.business.AdsManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.business.PushManager;
import com.zenvetix.tonglou.util.FlowUtil;

import java.lang.ref.WeakReference;

public class EntryTask extends CommonAsyncTask<Void, Void, Void> {

    /**
     * Held weakly so a finished activity can be collected; each use checks it for null.
     */
    WeakReference<EntryActivity> activity;
    boolean                      needLogin;

    EntryTask(EntryActivity activity) {
        this.activity = new WeakReference<EntryActivity>(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        long start = System.currentTimeMillis();
        AdsBean adsBean = AdsManager.getInstance().getSplashAds();
        long minTime = 0;
        if (adsBean != null) {
            // Show time is in seconds, so 3 becomes 3000 ms; zero or negative falls back to 1000.
            minTime = adsBean.getShowTime() * 1000L;
        }
        if (minTime <= 0) {
            minTime = 1000;
        }
        needLogin = !LoginManager.getInstance().isLoginSuccess();
        if (!needLogin) {
            // call our code to prepare
            loadResources();
            // start now holds the time still to wait. With minTime 3000 and loading that took 1200
            // ms, 1800 ms is slept; if loading took longer, nothing is.
            start = minTime + start - System.currentTimeMillis();
            if (start > 0) {
                try {
                    Thread.sleep(start);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When login is needed no resources are loaded, so the full minimum time is slept.
            try {
                Thread.sleep(minTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void loadResources() {
        Activity activity = this.activity.get();
        if (activity != null) {
            FlowUtil.loadResource(activity);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Activity activity = this.activity.get();
        if (activity != null) {
            if (((EntryActivity) activity).isChangeServerMode()) {
                // Change-server mode clears the stored device id before opening that screen.
                DeviceInfo.getInstance().setDeviceIdFromServer(activity, null);
                FlowUtil.startChangeServer(activity);
            } else {
                PushManager.getInstance().startService();

                if (needLogin) {
                    FlowUtil.startLogin(activity);
                } else {
                    Intent intent = activity.getIntent();
                    FlowUtil.startHome(activity, intent);
                }
            }
            // The activity is finished here only on the login route; the home and change-server
            // routes do not finish it here.
            if (needLogin) {
                activity.finish();
            }
        }
        // The scavenger starts even when the activity is already gone.
        MemoryScavenger.getInstance().start();
    }
}
