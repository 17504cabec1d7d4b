/*
 * Splash screen that prepares the app and decides when startup may go on. It writes a shortcut
 * flag on first run, initializes the app and shows a prefetched splash ad if there is one, then
 * checks device registration. If a server-issued device id exists and the app version equals the
 * last recorded one, EntryTask starts at once. Otherwise the system config is requested first, and
 * on success either EntryTask starts or a device id is requested from the server. Network failures
 * show non-cancelable dialogs that retry the same step or exit, and a tap counter lets EntryTask
 * choose the change-server flow.
 */
package com.zenvetix.tonglou.module.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.AdsBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AdsManager;
import com.zenvetix.tonglou.business.DeviceInfo;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.login.AddDeviceRequest;
import com.zenvetix.tonglou.network.login.AddDeviceResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class EntryActivity extends CommonActivity {

    /**
     * Views and ad used by the splash. The ad's image and link are applied once the prefetch
     * finishes, and glintStep2 plays on glintView after that, or at once when there is no ad.
     */
    ImageView      adsImage;
    AdsBean        ads;
    Animation      glintStep2;
    View           glintView;

    /**
     * Counts taps on changeServerView; EntryTask reads it through isChangeServerMode when the
     * splash ends.
     */
    private ChangeServerListener changeServerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written before addShortCut runs, so that step happens only while the stored
        // flag is unset.
        boolean addShortCut = SharePreferenceUtil.getBoolean(this, "KEY_FLAG_SHOTCUT");
        if (!addShortCut) {
            SharePreferenceUtil.putBoolean(this, "KEY_FLAG_SHOTCUT", true);
            addShortCut();
        }
        setContentView(R.layout.splash);

        adsImage = (ImageView) findViewById(R.id.image);
        glintView = findViewById(R.id.glint_area);
        glintStep2 = AnimationUtils.loadAnimation(this, R.anim.glint_step_2);
        // If the view is not found, the listener registers nothing and its count stays at zero.
        changeServerListener = new ChangeServerListener(findViewById(R.id.changeServerView));

        FlowUtil.initApp(this.getApplicationContext());
        Logger.logEvent("APP", "START", EntryActivity.this);
        ads = AdsManager.getInstance().getSplashAds();
        if (ads != null) {
            // With an ad, the registration check waits until the image prefetch has finished.
            AdsManager.getInstance().prefetchImage(ads, new IActionListener() {

                @Override
                public void actionFinished(HttpRequest httpRequest, final HttpResponse httpResponse) {
                    // Work on views is posted to the UI thread, while checkDeviceRegister is
                    // called directly in the listener right after the runnable is posted.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = httpResponse.getResponse();
                            if (bytes != null) {
                                // A missing or undecodable response leaves the image unchanged,
                                // but the glint animation still plays.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null) {
                                    adsImage.setImageBitmap(bitmap);
                                    // The image becomes clickable only when the ad has a non-empty
                                    // link; a tap logs the event and opens the link in a browser.
                                    if (ads.getLinkUrl() != null && ads.getLinkUrl().length() > 0) {
                                        adsImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (v != null) {
                                                    Logger.logEvent("WZ_E20_AD_SPLASH",
                                                            EntryActivity.this.getActivity());
                                                }
                                                FlowUtil.startBrowser(EntryActivity.this.getActivity(), ads.getLinkUrl());
                                            }
                                        });
                                    }
                                }
                            }
                            // setFillAfter keeps the animation's final state after it ends.
                            glintStep2.setFillAfter(true);
                            glintView.startAnimation(glintStep2);
                        }
                    };
                    EntryActivity.this.runOnUiThread(run);
                    checkDeviceRegister();
                }
            });
        } else {
            // Without an ad, the animation plays and registration is checked right away.
            glintStep2.setFillAfter(true);
            glintView.startAnimation(glintStep2);
            checkDeviceRegister();
        }
    }

    /**
     * Chooses the startup path. A stored id with a current version equal to the last update
     * version starts at once. A stored id with a changed version requests the config and then
     * starts. No id requests the config, then sends AddDeviceRequest, and starts once an id comes
     * back.
     */
    private void checkDeviceRegister() {
        boolean registerFlag = true;
        String deviceId = DeviceInfo.getInstance().getDeviceIdFromServer(EntryActivity.this);
        boolean needRequest = false;
        String nowVersion = DeviceInfo.getInstance().getPureAppVersion(EntryActivity.this);
        // A null current version never forces the config request.
        if (nowVersion != null && !nowVersion.equals(SystemConfigManager.getInstance().getLastUpdateVersion())) {
            needRequest = true;
        }
        // An empty id counts as unregistered, just like null.
        if (deviceId == null || deviceId.length() <= 0) {
            registerFlag = false;
        }
        final boolean registerFlagFinal = registerFlag;
        if (registerFlag && !needRequest) {
            startup();
        } else {
            Runnable successCallback = new Runnable() {
                @Override
                public void run() {
                    if (registerFlagFinal) {
                        startup();
                    } else {

                        AddDeviceRequest request = new AddDeviceRequest(EntryActivity.this.getActivity());
                        NetworkTask.execute(request, new IActionListener() {
                            @Override
                            public void actionFinished(HttpRequest httpRequest, HttpResponse httpResponse) {
                                // The returned id is stored before startup so that later launches
                                // skip registration.
                                AddDeviceResponse response = new AddDeviceResponse(httpResponse);
                                String status = response.getDeviceIdFromServer();
                                if (status != null && status.length() > 0) {
                                    DeviceInfo.getInstance().setDeviceIdFromServer(EntryActivity.this.getActivity(),
                                            status);
                                    startup();
                                } else {
                                    // A missing or empty id shows a non-cancelable alert. Retry
                                    // runs the whole check again, including the config request,
                                    // and exit finishes the activity.
                                    ViewUtil.showAlert(EntryActivity.this.getActivity(), null, EntryActivity.this.getResources()
                                            .getString(R.string.network_error), EntryActivity.this.getResources().getString(
                                            R.string.redo), EntryActivity.this.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            checkDeviceRegister();
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EntryActivity.this.finish();
                                        }
                                    }, false);
                                }
                            }
                        });
                    }
                }
            };
            // The config must load successfully before either branch goes on.
            requestSystemConfig(successCallback);
        }
    }

    /**
     * Runs successCallback only after the config request succeeds. On failure it shows a dialog
     * that cannot be dismissed by back or outside taps; retry repeats this request with the same
     * callback and exit leaves the app.
     */
    private void requestSystemConfig(final Runnable successCallback) {
        SystemConfigManager.getInstance().requestConfig(this, new AbstractManager.INetworkDataListener<Void>() {

            @Override
            public void actionFinish(boolean isSuccess, Void data, HttpResponse response) {
                if (isSuccess) {
                    successCallback.run();
                } else {
                    // The dialog is built inside runOnUiThread so it is shown from the UI thread.
                    EntryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this.getActivity());
                            builder.setTitle(R.string.network_unable_to_connect);
                            builder.setMessage(R.string.network_please_check_and_retry);
                            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FlowUtil.startExit(EntryActivity.this.getActivity(), false);
                                }
                            });
                            builder.setPositiveButton(R.string.network_error_alert_retry_button, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestSystemConfig(successCallback);
                                }
                            });
                            builder.setCancelable(false);
                            builder.create();
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Each call creates a new EntryTask, which holds this activity only weakly.
     */
    private void startup() {
        EntryTask entryTask = new EntryTask(this);
        entryTask.executeAsyncTask();
    }

    @Override
    protected void memoryCheck() {
        // do nothing
    }

    /**
     * True only after six taps on the change-server view; false when there is no listener.
     */
    public boolean isChangeServerMode() {
        return changeServerListener == null ? false : changeServerListener.isClickCountFull();
    }

    /**
     * Back is consumed with no action, so the back key cannot leave the splash.
     */
    @Override
    public void onBackPressed() {
    }

    private void addShortCut() {
    }
}
