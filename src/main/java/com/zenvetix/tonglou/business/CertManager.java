/*
 * Keeps the current user's reported address, both in memory and in a file under the key
 * "KEY_CERT_ADDRESS", and decides which actions the user may take based on ban status. It is a
 * singleton whose initDelegate must run first, because every request it sends uses the Context
 * saved there. reportAddress, verifyCode and reloadCertAddress send network requests, then update
 * the cached address and the current user held by ContextManager before they call the caller's
 * listener. It also holds a driver profile in memory only, and a set of image ids whose upload is
 * still running.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.CertAddressBean;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.VerifyCertCodeResponseBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.data.CertAddress;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.carpool.AddDriverProfileRequest;
import com.zenvetix.tonglou.network.cert.GetCertAddressRequest;
import com.zenvetix.tonglou.network.cert.GetCertAddressResponse;
import com.zenvetix.tonglou.network.cert.ReportCertRequest;
import com.zenvetix.tonglou.network.cert.VerifyCertCodeRequest;
import com.zenvetix.tonglou.network.cert.VerifyCertCodeResponse;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

import java.util.HashSet;
import java.util.Set;

public class CertManager extends AbstractManager {
    /**
     * 允许进行主流程操作。
     */
    public static final int PERMISSION_ACCESS_MAIN_FLOW = 1;

    /**
     * 允许查看附近的司机端。
     */
    public static final int PERMISSION_ACCESS_NEARBY_OFFER = 2;

    /**
     * 允许查看附近的乘客端。
     */
    public static final int PERMISSION_ACCESS_NEARBY_DEMAND = 3;

    /**
     * 允许查看我的司机端。
     */
    public static final int PERMISSION_ACCESS_MY_OFFER = 4;

    /**
     * 允许查看我的司机订单。
     */
    public static final int PERMISSION_ACCESS_MY_OFFER_ORDER = 5;

    /**
     * 允许查看我的乘客端。
     */
    public static final int PERMISSION_ACCESS_MY_DEMAND = 6;

    /**
     * 允许查看我的乘客订单。
     */
    public static final int PERMISSION_ACCESS_MY_DEMAND_ORDER = 7;

    /**
     * 允许查看附近的用户。
     */
    public static final int PERMISSION_ACCESS_NEARBY_USER = 8;

    /**
     * 允许查看用户 Profile 页。
     */
    public static final int PERMISSION_ACCESS_USER_PROFILE = 9;

    /**
     * 允许进行聊天。
     */
    public static final int PERMISSION_CHAT = 15;

    /**
     * 允许绑定支付宝账户。
     */
    public static final int PERMISSION_BIND_ALIPAY = 17;

    /**
     * 允许修改个人信息。
     */
    public static final int PERMISSION_MODIFY_MY_PROFILE = 18;

    /**
     * 允许查看个人账户信息。
     */
    public static final int PERMISSION_ACCESS_ACCOUNT = 19;

    /**
     * 使用司机端发布。
     */
    public static final int PERMISSION_CREATE_OFFER = 20;

    /**
     * 修改司机端。
     */
    public static final int PERMISSION_UPDATE_OFFER = 21;

    /**
     * 使用乘客端发布。
     */
    public static final int PERMISSION_CREATE_DEMAND = 22;

    /**
     * 修改乘客端。
     */
    public static final int PERMISSION_UPDATE_DEMAND = 23;

    /**
     * 允许提交意见反馈 
     */
    public static final int PERMISSION_FEEDBACK = 24;

    /**
     * 允许查看头条文章。
     */
    public static final int PERMISSION_ACCESS_NEWS = 10;

    /**
     * 未通过实名验证导致权限不足。
     */
    public static final int ERROR_PERMISSION_NOT_CERTIFICATED = 1;

    /**
     * 被临时的禁止导致权限不足。
     */
    public static final int ERROR_PERMISSION_BANNED_TEMPORARILY = 2;

    /**
     * 被永久的禁止导致权限不足。
     */
    public static final int ERROR_PERMISSION_BANNED_PERMANENTLY = 3;

    /**
     * Receives the outcome of requestPermission; when allowed is true, errorCode is 0 and
     * errorMessage is null.
     */
    public interface IPermissionListener {
        public void onResult(boolean allowed, int errorCode, String errorMessage);
    }

    /**
     * Created eagerly, so getInstance normally returns this instance without building a new one.
     */
    private static CertManager manager = new CertManager();

    public static CertManager getInstance() {
        if (manager == null) {
            manager = new CertManager();
        }
        return manager;
    }

    /**
     * Set only by initDelegate; null means the manager has not been initialised, and
     * isMemoryReleased reports exactly that.
     */
    private Context context;

    /**
     * The cached address, or null when none is known; every change to it goes through save() so
     * the file stays in step with memory.
     */
    private CertAddress address;

    private CertManager() {
    }

    @Override
    protected void initDelegate(Context context) {
        // Kept for the later network requests and file operations, which take no Context of their
        // own.
        this.context = context;

        // 从缓存中加载数据
        String str = FileUtil.loadString(context, "KEY_CERT_ADDRESS");
        // A missing or empty cache string leaves address untouched, so on a first run it stays
        // null.
        if (str != null && str.length() > 0) {
            this.address = JsonUtil.fromJsonString(str, CertAddress.class);
        }
    }

    @Override
    protected boolean isMemoryReleased() {
        return this.context == null;
    }

    @Override
    public void clear() {
        // Clearing the field and then calling save() also deletes the cache file, so the address
        // does not come back on the next initDelegate.
        this.address = null;
        this.save();
    }

    /**
     * 缓存数据。
     */
    private void save() {
        // A null address is stored as "no file" rather than as serialized null, which matches the
        // check in initDelegate.
        if (this.address == null) {
            FileUtil.deleteFile(context, "KEY_CERT_ADDRESS");
        } else {
            FileUtil.save(this.context, "KEY_CERT_ADDRESS", this.address);
        }
    }

    public CertAddress getAddress() {
        return address;
    }

    /**
     * Calls the listener synchronously, before returning, and never makes a network call. Only
     * banStatus decides whether the action is denied: "2" blocks every listed type including the
     * main flow, while "1" blocks only the grouped types. For example, type PERMISSION_CHAT with
     * banStatus "1" gives allowed=false and ERROR_PERMISSION_BANNED_TEMPORARILY. Types outside
     * both groups, such as PERMISSION_ACCESS_NEWS, are always allowed.
     */
    public static void requestPermission(int type, IPermissionListener listener) {
        // When the system config turns checking off, every type is allowed straight away and the
        // user is never looked at.
        if (!SystemConfigManager.getInstance().needCheckPermission()) {
            if (listener != null) {
                listener.onResult(true, 0, null);
            }
            return;
        }

        boolean allowed = true;
        int errorCode = 0;
        String errorMessage = null;

        UserInfoBean currentUser = ContextManager.getInstance().getCurrentUser();
        // With no logged-in user the defaults go out unchanged: allowed=true, code 0, no message.
        if (currentUser == null) {
            if (listener != null) {
                listener.onResult(allowed, errorCode, errorMessage);
            }
            return;
        }
        String zoneStatus = currentUser.getZoneStatus();
        String banStatus = currentUser.getBanStatus();

        // banStatus: "2" 永久禁止，"1" 临时禁止
        switch (type) {
        case PERMISSION_ACCESS_MAIN_FLOW:
            if ("2".equals(banStatus)) {
                allowed = false;
            }
            break;
        case PERMISSION_ACCESS_USER_PROFILE:
        case PERMISSION_CHAT:
        case PERMISSION_ACCESS_MY_OFFER_ORDER:
        case PERMISSION_ACCESS_MY_DEMAND_ORDER:
        case PERMISSION_UPDATE_OFFER:
        case PERMISSION_UPDATE_DEMAND:
        case PERMISSION_CREATE_DEMAND:
        case PERMISSION_CREATE_OFFER:
        case PERMISSION_MODIFY_MY_PROFILE:
        case PERMISSION_FEEDBACK:
            if ("2".equals(banStatus) ||
                "1".equals(banStatus)) {
                allowed = false;
            }
            break;
        default:
            break;
        }

        // Error details are filled in only for a denial; messages come from string resources
        // through the application context, not from the server.
        if (!allowed && errorCode == 0) {
            Context context = MainApplication.getInstance().getApplicationContext();
            if ("2".equals(banStatus)) {
                errorCode = ERROR_PERMISSION_BANNED_PERMANENTLY;
                errorMessage = context.getString(R.string.permission_error_banned_permanently);
            } else if ("1".equals(banStatus)) {
                errorCode = ERROR_PERMISSION_BANNED_TEMPORARILY;
                errorMessage = context.getString(R.string.permission_error_banned_temporarily);
            } else if ("PENDING".equals(zoneStatus)) {
                errorCode = ERROR_PERMISSION_NOT_CERTIFICATED;
                errorMessage = context.getString(R.string.permission_error_not_certificated);
            }
        }
        if (listener != null) {
            listener.onResult(allowed, errorCode, errorMessage);
        }
    }

    /**
     * The address is cached only after the server reports success, so a failed report leaves the
     * earlier cached address in place.
     */
    public void reportAddress(final CertAddress address, final INetworkDataListener<ResponseBean> listener) {
        NetworkTask.execute(new ReportCertRequest(context, address), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                final ResponseBean resp = simpleResponse.getResponseBean();
                boolean success = (resp != null) && resp.isSuccess();

                if (success) {
                    // Cached before the user reload starts, so getAddress already returns the new
                    // address while the reload is running.
                    CertManager.this.address = address;
                    CertManager.this.save();
                }

                if (success) {
                    // 不能直接提示成功，要先重新加载当前用户信息
                    ContextManager.getInstance()
                        .reloadUserFromServer(CertManager.this.context, new INetworkDataListener<Void>() {
                            @Override
                            public void actionFinish(boolean reload, Void data, HttpResponse currentUserResponse) {
                                if (listener != null) {
                                    // ignore reload result
                                    listener.actionFinish(true, resp, currentUserResponse);
                                }
                            }
                        });
                } else {
                    if (listener != null) {
                        // On failure the listener gets the original report response; resp may be
                        // null when the body could not be parsed.
                        listener.actionFinish(success, resp, response);
                    }
                }
            }
        });
    }

    /**
     * A successful check changes the in-memory current user, lifting the ban and marking it
     * "VERIFIED" with the server's verify number. It then persists that user through
     * ContextManager.store and wipes the cached address.
     */
    public void verifyCode(String code, final INetworkDataListener<VerifyCertCodeResponseBean> listener) {
        NetworkTask.execute(new VerifyCertCodeRequest(context, code), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                final VerifyCertCodeResponseBean responseBean = new VerifyCertCodeResponse(response).getResult();
                boolean success = (responseBean != null) && responseBean.isSuccess();

                if (success) {
                    UserInfoBean user = ContextManager.getInstance().getCurrentUser();
                    // With no current user the local state is not touched, but the listener still
                    // gets success=true.
                    if (user != null) {
                        user.setBanMessage(null);
                        user.setBanStatus(null);
                        user.setZoneStatus("VERIFIED");
                        user.setVerifyNum(responseBean.getVerifyNum());
                        ContextManager.getInstance().store(context);

                        // Runs after store(context) and removes the address from both memory and
                        // file.
                        CertManager.this.clear();
                    }
                }
                if (listener != null) {
                    listener.actionFinish(success, responseBean, response);
                }
            }
        });
    }

    /**
     * Uses the Context passed in here for the request, not the stored one. Local state is changed
     * only when the response belongs to the current user.
     */
    public void reloadCertAddress(Context context, final INetworkDataListener<CertAddressBean> listener) {
        NetworkTask.execute(new GetCertAddressRequest(context), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                CertAddressBean bean = new GetCertAddressResponse(response).getAddress();
                boolean success = bean != null && bean.isSuccess();

                // Guards against a response that arrives after the user has changed, which would
                // otherwise write another user's data into this cache.
                if (bean != null && bean.getUserId() == ContextManager.getInstance().getCurrentUserId()) {
                    // A cache entry is rebuilt only when nothing is cached yet, so an existing
                    // local address is never overwritten by the server copy. The zone is copied
                    // from ContextManager; the other fields come from the response.
                    if (bean.isSuccess() && CertManager.this.getAddress() == null) {
                        CertAddress address = new CertAddress();
                        address.setUser(ContextManager.getInstance().getCurrentUser());
                        address.setZone(
                            DataUtil.copyBean(ContextManager.getInstance().getZone(), ZoneBean.class));
                        address.setRealName(bean.getRealName());
                        address.setZipcode(bean.getZipcode());
                        address.setRoom(bean.getRoom());
                        address.setFloor(bean.getFloor());
                        address.setExtraAddress(bean.getExtraAddress());

                        CertManager.this.address = address;
                        CertManager.this.save();
                    } else if (!bean.isSuccess() && CertManager.this.getAddress() != null) {
                        CertManager.this.address = null;
                        CertManager.this.save();
                    }
                }

                if (listener != null) {
                    // Called whether or not the user id matched; success reflects only the bean,
                    // and bean is null when nothing could be parsed.
                    listener.actionFinish(success, bean, response);
                }
            }
        });
    }

    /**
     * Held in memory only and never saved to file, so it is lost when the process ends and clear()
     * does not reset it.
     */
    private DriverProfileBean driverProfile;

    public void setDriverProfile(DriverProfileBean driverProfile) {
        this.driverProfile = driverProfile;
    }

    public DriverProfileBean getCachedDriverProfile() {
        return this.driverProfile;
    }

    /**
     * Asks the server when useCache is false or nothing is cached. Otherwise it answers at once
     * with the cached profile, true and a null raw response, so callers must not count on a
     * response object.
     */
    public void queryCurrentUserDriverProfile(Context context, boolean useCache, final INetworkDataListener<DriverProfileBean> result) {
        if (!useCache || this.driverProfile == null) {
            CarpoolManager.getInstance().queryDriverProfile(context, ContextManager.getInstance().getCurrentUserId(),
                new INetworkDataListener<DriverProfileBean>() {
                    @Override
                    public void actionFinish(boolean load, DriverProfileBean driverProfile, HttpResponse rawResponse) {
                        // A failed load keeps any earlier cached profile instead of replacing it
                        // with the failed result.
                        if (load) {
                            CertManager.this.driverProfile = driverProfile;
                        }
                        if (result != null) {
                            result.actionFinish(load, driverProfile, rawResponse);
                        }
                    }
                });
        } else {
            if (result != null) {
                result.actionFinish(true, driverProfile, null);
            }
        }
    }

    /**
     * Ids of uploads that have started but whose callback has not yet run; because it is a Set, an
     * id that is added twice is held once.
     */
    private Set<String> uploadingImageId = new HashSet<String>();

    /**
     * Returns the live set, so callers see later adds and removes.
     */
    public Set<String> getUploadingImageId() {
        return this.uploadingImageId;
    }

    public void requestUploadImage(Context context, final String imageId, final INetworkDataListener<Void> result) {
        // Added before the upload starts, so getUploadingImageId shows the id at once.
        uploadingImageId.add(imageId);

        LocalMediaFileUtil.uploadLocalPhotoFile(context, imageId, new INetworkDataListener<Void>() {
            @Override
            public void actionFinish(boolean success, Void data, HttpResponse rawResponse) {
                // Removed whether the upload succeeded or failed.
                uploadingImageId.remove(imageId);
                if (result != null) {
                    result.actionFinish(success, data, rawResponse);
                }
            }
        });
    }

    /**
     * On success the local profile is replaced with newDriverProfile as sent, not with a copy from
     * the server, and the current user is reloaded before the caller hears back.
     */
    public void requestUpdateDriverProfile(final Context context, final DriverProfileBean newDriverProfile,
        final INetworkDataListener<Void> result) {

        NetworkTask.execute(new AddDriverProfileRequest(context, newDriverProfile), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                final SimpleResponse simpleResponse = new SimpleResponse(response);
                if (simpleResponse.isSuccess()) {
                    CertManager.this.driverProfile = newDriverProfile;

                    ContextManager.getInstance().reloadUserFromServer(context, new INetworkDataListener<Void>() {
                        @Override
                        public void actionFinish(boolean success, Void data, HttpResponse rawResponse) {
                            if (result != null) {
                                // Reports true once the reload ends, whatever the reload's
                                // outcome; the raw response passed on is the reload's.
                                result.actionFinish(true, null, rawResponse);
                            }
                        }
                    });

                } else {
                    if (result != null) {
                        // Here isSuccess() is always false, so the caller gets false along with
                        // the update's own response.
                        result.actionFinish(simpleResponse.isSuccess(), null, response);
                    }
                }
            }
        });
    }
}
