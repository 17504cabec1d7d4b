/*
 * Decides whether to offer an in-app upgrade by asking the server for a version record and
 * comparing it with the local package version. The last server response and a version the user
 * chose to skip are both kept in one private SharedPreferences file. initDelegate resets the
 * per-session flags, builds localVersion and reloads both stored values. checkUpgrade runs
 * requestCheckVersion after DELAY_TIME with no listener, so that path opens the upgrade flow
 * itself. checkUpgradeByHand answers its listener from the stored record when a new version is
 * already known, and otherwise queries the server. Both paths share versionBean, hasNewVersion and
 * hasShowUpgrade, and localVersion is set only by initDelegate.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.VersionBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.version.CheckVersionRequest;
import com.zenvetix.tonglou.network.version.CheckVersionResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.TimerUtil;

import java.util.TimerTask;

/**
 * <p>
 * 在app内升级
 * </p>
 * 使用方法 :
 * 1.调用UpgradeManager.getInstance().checkUpgrade(this); 延时检查更新，之后功能由manage类完成
 * 2.手动检查更新时调用UpgradeManager.getInstance().checkUpgradeByHand(this, listener);
 */
public class UpgradeManager extends AbstractManager {
    /**
     * Name of the preferences file that holds both the skipped version and the stored server
     * response.
     */
    private static final String APP_VERSION_INFO = "app_upgrade_version";
    private static final String DONT_REMIND = "dont_remind_version";
    private static final String UPGRADE_INFO = "upgrade_info";
    /**
     * Server status codes: 0 means no upgrade, 1 optional and 2 forced; requestCheckVersion treats
     * any other value as a new version but shows nothing for it.
     */
    private static final int NO_UPGRADE_STATUS = 0;
    private static final int OPTIONAL_UPGRADE_STATUS = 1;
    private static final int FORCED_UPGRADE_STATUS = 2;
    private static UpgradeManager instance;
    /**
     * Delay handed to TimerUtil.schedule before the automatic check runs.
     */
    private static final int DELAY_TIME = 8000;
    private VersionBean versionBean;
    /**
     * Holds the version the user asked not to be reminded about, not the newest server version; it
     * is empty when none is stored and null after clear().
     */
    private String latestVersion;
    private String localVersion;

    private boolean isInitialized = false;
    public boolean hasNewVersion = false;

    private UpgradeManager() {

    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Lets the optional prompt appear at most once per session; initDelegate resets it.
     */
    private boolean hasShowUpgrade = false;
    private boolean isExit = false;

    @Override
    protected void initDelegate(Context context) {

        isExit = false;
        hasNewVersion = false;
        hasShowUpgrade =false;
        String packageVer = MainApplication.getPackageVersion();
        // For example, package version 2.3.1 gives "Android-2.3.1", which is both sent to the
        // server and compared with the stored record.
        this.localVersion = "Android-" + packageVer;
        loadDontRemindVersion(context);
        loadUpgradeInfo(context);
        // isMemoryReleased reports this flag, and exit clears it again.
        if (!isInitialized) {
            isInitialized = true;
        }
    }

    private void loadDontRemindVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_VERSION_INFO,
                Context.MODE_PRIVATE);
        // An empty default means checkRemindMe compares against "" rather than null before
        // anything has been skipped.
        latestVersion = sp.getString(DONT_REMIND, "");
    }

    private void loadUpgradeInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_VERSION_INFO, Context.MODE_PRIVATE);
        String jsonString = sp.getString(UPGRADE_INFO, null);
        if (jsonString != null) {
            versionBean = JsonUtil.fromJsonString(jsonString, VersionBean.class);
            if (versionBean != null) {
                // Any difference, older or newer, counts as a new version; the stored status is
                // not consulted here.
                if (versionBean.getLatestVersion().equals(localVersion)) {
                    hasNewVersion = false;
                } else {
                    hasNewVersion = true;
                }
            }
        }
    }

    /**
     * noUpgrade is true for status 0 and forcedUpgrade for status 2; networkError is called only
     * when no version record has ever been obtained.
     */
    public interface CheckVersionListener {
        public void checkVersionCallback(boolean noUpgrade, boolean forcedUpgrade, String notes,
                                         String downloadUrl);

        public void networkError();
    }

    /**
     * Passes a null listener, so the result goes through the switch in requestCheckVersion, which
     * can open the upgrade screen.
     */
    public void checkUpgrade(final Context context) {
        // 延时任务
        TimerUtil.schedule(new TimerTask() {

            @Override
            public void run() {
                requestCheckVersion(context, null);
            }
        }, DELAY_TIME);
    }

    public void checkUpgradeByHand(final Context context, CheckVersionListener listener) {
        // Skips the network only when a new version is already known; a null listener still
        // triggers the automatic handling, including the upgrade screen.
        if (listener != null && hasNewVersion && versionBean != null) {
            String notes = versionBean.getNotes();
            String downloadUrl = versionBean.getDownloadUrl();
            int status = versionBean.getStatus();
            listener.checkVersionCallback(status == NO_UPGRADE_STATUS,
                    status == FORCED_UPGRADE_STATUS, notes, downloadUrl);
        } else {
            requestCheckVersion(context, listener);
        }
    }

    public boolean isExit() {
        return isExit;
    }

    /**
     * 记录不再提醒更新的版本
     */
    public void dontRemind(Context context) {
        // Does nothing when no version record has been loaded or fetched yet.
        if (versionBean != null) {
            latestVersion = versionBean.getLatestVersion();
            SharedPreferences sp = context.getSharedPreferences(APP_VERSION_INFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(DONT_REMIND, latestVersion);
            // commit writes synchronously, and its return value is ignored.
            editor.commit();
        }
    }

    /**
     * For example, a skipped "Android-2.4.0" against a server "Android-2.5.0" gives true, so the
     * user is prompted again.
     */
    private boolean checkRemindMe(String latestVersion) {
        return !latestVersion.equals(this.latestVersion);
    }

    public void requestCheckVersion(final Context context, final CheckVersionListener listener) {
        final CheckVersionRequest checkVersionRequest = new CheckVersionRequest(context,
                localVersion);
        NetworkTask.execute(checkVersionRequest, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {

                CheckVersionResponse javaResponse = new CheckVersionResponse(response);

                // An empty or failed response keeps the earlier versionBean, which may be the one
                // loaded from preferences.
                VersionBean list = javaResponse.getVersion();
                if (list != null) {
                    versionBean = list;
                }

                if (versionBean != null) {
                    String notes = versionBean.getNotes();
                    String downloadUrl = versionBean.getDownloadUrl();
                    int status = versionBean.getStatus();
                    hasNewVersion = (status == NO_UPGRADE_STATUS) ? false : true;

                    if (listener != null) {
                        // 检测更新回调
                        listener.checkVersionCallback(status == NO_UPGRADE_STATUS,
                                status == FORCED_UPGRADE_STATUS, notes, downloadUrl);
                    } else {
                        // The automatic path with no listener: the upgrade flow is chosen here
                        // from the status.
                        switch (status) {
                            case NO_UPGRADE_STATUS:
                                // 当前版本是最新的，无需升级
                                return;
                            case OPTIONAL_UPGRADE_STATUS:
                                // 可选更新，未提示过且用户未设置不再提醒时提示
                                if (!hasShowUpgrade &&
                                        checkRemindMe(versionBean.getLatestVersion())) {
                                    FlowUtil.startUpgrade(context, false, notes, downloadUrl);
                                }

                                break;
                            case FORCED_UPGRADE_STATUS:
                                // 强制更新
                                FlowUtil.startUpgrade(context, true, notes, downloadUrl);
                                break;
                            default:
                                break;
                        }

                        // Reached for statuses 1, 2 and unknown values, which blocks later
                        // optional prompts this session; forced upgrades still open every time.
                        hasShowUpgrade = true;
                    }

                    // 保存更新信息
                    if (list != null) {
                        // Saved only when this response carried a version record; the raw text is
                        // later parsed back into a VersionBean by loadUpgradeInfo.
                        saveUpgradeInfo(context, response.getResponseString());
                    }
                } else {
                    // Reached only when neither this response nor any earlier one gave a version
                    // record.
                    if (listener != null) {
                        listener.networkError(); // 请求数据为空回调
                    }
                }
            }
        });
    }

    private void saveUpgradeInfo(Context context, String upgradeInfo) {
        // Null or blank text is never written, so the stored record is kept.
        if (upgradeInfo != null && upgradeInfo.trim().length() > 0) {
            SharedPreferences sp = context.getSharedPreferences(APP_VERSION_INFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(UPGRADE_INFO, upgradeInfo);
            editor.commit();
        }
    }

    @Override
    protected boolean isMemoryReleased() {
        // Counts as released until initDelegate runs, and again after exit.
        return !isInitialized;
    }

    @Override
    public void clear() {
        // Forgets the skipped version only in memory; the preferences still hold it, and
        // initDelegate reloads it.
        latestVersion = null;
    }

    /**
     * Once this runs, initDelegate must run again before the manager counts as loaded.
     */
    public void exit() {
        isExit = true;
        isInitialized = false;
        clear();
    }

}
