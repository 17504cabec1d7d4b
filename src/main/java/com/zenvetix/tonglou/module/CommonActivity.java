/*
 * Base activity that tracks whether the whole app is in the foreground, logs how long the app and
 * each screen stay visible, shows a shared loading dialog, and runs a first-run hint flow once per
 * package version. The static isAppActive flag is shared by every CommonActivity: it turns on at
 * the first onStart and turns off only in an onStop that finds the process no longer in the
 * foreground. onCreate calls checkFirstRun before the subclass can call setContentView, and
 * setContentView then calls showFirstRun, which uses the firstRun flag and the hint layouts it has
 * just loaded.
 */
package com.zenvetix.tonglou.module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.theme.LocalThemeCenter;
import com.zenvetix.tonglou.ui.ImageManager;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.cache.UrlCacheManager;

import java.util.List;

public class CommonActivity extends Activity {
    /**
     * Shared by all CommonActivity instances, so moving between the app's own activities leaves it
     * true.
     */
    protected static boolean isAppActive = false;
    /**
     * Time the app last became active; onStop uses it for the DEACT duration.
     */
    private static long appEnterForgroundTime = 0;
    /**
     * Set in onCreate by checkFirstRun, then consumed and reset by showFirstRun.
     */
    protected boolean firstRun = false;
    protected int[] firstRunResIDs;
    /**
     * Reset on every onStart of this instance; onStop uses it for the LEAVE duration.
     */
    private long activityEnterForgroundTime;

    /**
     * Created lazily on the UI thread, reused by every showLoading call, and dismissed in
     * onDestroy.
     */
    private Dialog loadingDialog;

    /**
     * The list is empty, so allowShowNewBadge returns true for every activity.
     */
    private static final Class<?>[] notAllowShowBadgeClass = { };

    protected CommonActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run before super.onCreate because a window feature must be requested before any
        // content is added; showActionbarLoading relies on the indeterminate progress feature
        // requested here.
        onSetScreenFeature();
        onSetScreenOrientation();

        super.onCreate(savedInstanceState);
        // Runs before the subclass's onCreate body, so firstRun is already set when the subclass
        // calls setContentView.
        memoryCheck();
        checkFirstRun();

        // Paired with removeActivity in onDestroy.
        MainApplication.getInstance().addActivity(this);

        if(getActionBar()!=null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.app_icon_action_bar_white);
            
            // Starts the action bar progress indicator hidden.
            hideActionbarLoading();           
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the first start while the app is inactive counts as activation. Example: A starts
        // and sets the flag; A then opens B; B sees the flag already set and skips ACT and
        // onAppActive.
        if (!isAppActive) {
            isAppActive = true;
            appEnterForgroundTime = System.currentTimeMillis();

            Logger.logEvent("APP", "ACT", this);

            onAppActive();
        }

        activityEnterForgroundTime = System.currentTimeMillis();
        Logger.logEvent("UI", "ENTER", this, "CURRENT_MODULE_NAME", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationCenter.getInstance().postNotification("NOTIFICATION_ACTIVITY_RESUMED", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationCenter.getInstance().postNotification("NOTIFICATION_ACTIVITY_PAUSED", null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the user moves between this app's activities, the process is still in the
        // foreground, so the flag stays set. Because isAppOnForeground returns true on an
        // exception, a failed lookup also keeps the app marked active. Example: active at 1000 ms
        // and stopped at 61000 ms logs DURATION "60000".
        if (!isAppOnForeground() && isAppActive) {
            isAppActive = false;

            Logger.logEvent("APP", "DEACT", this, "DURATION", String.valueOf(System.currentTimeMillis() - appEnterForgroundTime));

            onAppDeactive();

            Logger.storeLogsInMemory(getApplicationContext());
        }

        // LEAVE is logged on every stop, whatever the app state is.
        Logger.logEvent("APP", "LEAVE", this, "DURATION", String.valueOf(System.currentTimeMillis() - activityEnterForgroundTime),
                "CURRENT_MODULE_NAME", getClass().getSimpleName());
    }

    /**
     * The base versions set ContextManager's foreground flag and start or stop LocationManager; an
     * override that does not call super leaves both unchanged.
     */
    protected void onAppActive() {
        ContextManager.getInstance().setRunningForground(true);
        LocationManager.getInstance().start();
    }

    protected void onAppDeactive() {
        ContextManager.getInstance().setRunningForground(false);
        LocationManager.getInstance().stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image and URL memory caches, then asks the VM to run garbage collection.
        ImageManager.getInstance().onLowMemory();
        UrlCacheManager.getInstance().cleanupMemory();
        System.gc();
    }

    protected void onSetScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void onSetScreenFeature() {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    protected void memoryCheck() {
        FlowUtil.loadManagers(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when its activity is destroyed would leak its window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        MainApplication.getInstance().removeActivity(this);

    }

    /**
     * The View parameter matches the android:onClick handler signature. The method is final, so
     * back clicks always end in onBackPressed.
     */
    public final void onBackClicked(View view) {
        onBackPressed();
    }
    
    public final void onHomeButtonClicked(View view) {
        FlowUtil.startHome(getActivity());
    }

    public void onActionBarHomeMenuClicked(View view) {
        onBackClicked(view);
    }

    /**
     * The action bar home/up item behaves like back; every other item goes to super, and super's
     * result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackClicked(item.getActionView());
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public void runOnAsyncThread(Runnable task) {
        CommonAsyncTask.executeAsync(task);
    }

    /**
     * After the content is set, the first-run hint layouts for this layoutResID are loaded and the
     * flow is shown at most once. A second setContentView finds firstRun already false.
     */
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(view);

        firstRunResIDs = LocalThemeCenter.getFirstRunHintLayout(layoutResID);
        showFirstRun();
    }

    /**
     * Each activity class keeps its own preferences file, named after its full class name.
     * Example: stored "1.2" and current "1.3" sets firstRun to true. A null current version always
     * sets it to true.
     */
    protected void checkFirstRun() {
        String infoKeyStr = "firstrun_version";
        String className = getClass().getName();
        String currentVersion = MainApplication.getPackageVersion();
        SharedPreferences p = getSharedPreferences(className, MODE_PRIVATE);
        String oldVersion = p.getString(infoKeyStr, null);
        if (currentVersion != null && currentVersion.equals(oldVersion))
            firstRun = false;
        else
            firstRun = true;
    }

    protected void showFirstRun() {
        if (firstRun) {
            // The flag is cleared and the version written with commit before the flow starts, so
            // later setContentView calls on this instance cannot restart it.
            firstRun = false;

            String infoKeyStr = "firstrun_version";
            String className = getClass().getName();
            String currentVersion = MainApplication.getPackageVersion();
            SharedPreferences p = getSharedPreferences(className, MODE_PRIVATE);
            p.edit().putString(infoKeyStr, currentVersion).commit();

            // The version is recorded even when there are no hint layouts, so this version never
            // shows the flow later.
            if (firstRunResIDs != null && firstRunResIDs.length != 0) {
                FlowUtil.startFirstRunFlow(CommonActivity.this, firstRunResIDs);
            }
        }
    }

    /**
     * Blocking maps to a non-cancelable dialog. showLoading() and showLoading(label) are both
     * non-cancelable; showLoading(false) lets the user dismiss the dialog.
     */
    public void showLoading() {
        showLoading(true /* is block ui */);
    }

    public void showLoading(String label) {
        showLoadingDialog(label, false /* cancelable */);
    }

    public void showLoading(boolean isBlockUi) {
        showLoadingDialog("", !isBlockUi);
    }

    public void showLoading(String label, boolean isBlockUi) {
        showLoadingDialog(label, !isBlockUi);
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    private void showLoadingDialog(final String text, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The defaults set at creation are overwritten at once by the per-call cancelable
                // value below.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(getActivity(), R.style.LoadingDialog);
                    loadingDialog.setContentView(R.layout.common_loading_view);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                }

                loadingDialog.setCanceledOnTouchOutside(cancelable);
                loadingDialog.setCancelable(cancelable);

                TextView textView = (TextView) loadingDialog.findViewById(R.id.text);
                textView.setText(text);
                // A null or empty label hides the text row and leaves only the spinner.
                textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
                loadingDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so worker threads can call hideLoading; nothing happens if the
     * dialog was never created.
     */
    private void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showActionbarLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(true);
            }
        });

    }

    public void hideActionbarLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Looks for a process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    public boolean isAppOnForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
    
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // if the process list cannot be read, assume the app is in the foreground.
            return true;
        }
    }
    
    /**
     * isInstance also matches subclasses of a listed class.
     */
    public boolean allowShowNewBadge() {
        boolean isInBlackList = false;
        for (Class<?> clazz : notAllowShowBadgeClass) {
            if (clazz.isInstance(this)) {
                isInBlackList = true;
                break;
            }
        }
        return !isInBlackList;
    }

    /**
     * The current layout must contain common_no_result_container and no_result_textview.
     */
    protected void showNoResult(int noResultTextId) {
        
        findViewById(R.id.common_no_result_container).setVisibility(View.VISIBLE);
        TextView noResultText = (TextView) findViewById(R.id.no_result_textview);        

        noResultText.setText(noResultTextId);
    }

    protected void hideNoResult() {
        findViewById(R.id.common_no_result_container).setVisibility(View.GONE);
    }
}
