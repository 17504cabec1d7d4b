/*
 * Drives a driver-certification screen that lists the photos the server configuration requires and
 * lets the user pick or shoot each one. Each photo is uploaded at once, and the driver profile can
 * be submitted once every required photo has an id stored in the profile. A tap on a row opens a
 * full-screen chooser activity, whose result starts the base class's album or camera helper;
 * onPickPhotoFinish then records the local image name and starts the upload. Upload callbacks
 * either write the id into the driver profile or mark it failed, and every change ends in
 * reloadUi, which rebuilds the row data and re-evaluates the commit menu. The type-to-image map
 * and the failed-id set live in static soft references, so they outlive one instance of the screen
 * until the garbage collector clears them.
 */
package com.zenvetix.tonglou.module.cert.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CertConditionBean;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.CertManager;
import com.zenvetix.tonglou.module.CommonPickPhotoActivity;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.TextUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CertDriverUploadPhotoActivity extends CommonPickPhotoActivity {

    /**
     * Row type codes; they key photosMapping and select the profile getter and setter, the
     * resource ids and the titles in each switch below.
     */
    private static final int PHOTO_TYPE_DRIVERS_LICENCE = 1;
    private static final int PHOTO_TYPE_DRIVING_LICENCE = 2;
    private static final int PHOTO_TYPE_COMPULSORY_INSURANCE = 3;
    private static final int PHOTO_TYPE_GROUP = 4;

    /**
     * Request code for the full-screen chooser; onActivityResult handles only this code itself and
     * passes every other code to the base class.
     */
    private static final int REQUEST_CODE_SHOW_PHOTO_SELECTION = 11001;

    /**
     * Map of row type to local image name, shared by every instance of this activity; onCreate
     * reuses it while the garbage collector has not cleared it, so a pick survives leaving and
     * reopening the screen.
     */
    private static SoftReference<Map<Integer, String>> photosMappingCache;
    /**
     * 保存已经上传过但服务器返回错误的imageId<br>
     * 
     * <p>
     * 这些图片上传会显示错误
     */
    private static SoftReference<Set<String>> uploadErrorImageCache;

    /**
     * Type of the row whose photo was tapped last; it is set before the chooser opens and passed
     * as the type to startCameraCapture or startPickAlbum when the choice comes back.
     */
    private int selectedItemDataType;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateCommitMenu checks it.
     */
    private View commitMenu;
    private View footerView;

    /**
     * Replaced in onCreate by the profile cached in CertManager; all later reads and writes go to
     * that replacement.
     */
    private DriverProfileBean driverProfile = new DriverProfileBean();
    /**
     * 保存type与imageId的映射关系，这个字段主要用来在用户选择了图片再次进入界面的时候逻辑更简洁
     */
    private Map<Integer, String> photosMapping;
    /**
     * 保存已经上传过但服务器返回错误的imageId<br>
     * 
     * <p>
     * 这些图片上传会显示错误
     */
    private Set<String> uploadErrorImageIds = new HashSet<>();

    private ViewAdapter viewAdapter;

    /**
     * Creating the adapter here means it already exists when onCreate attaches it to the list.
     */
    public CertDriverUploadPhotoActivity() {
        viewAdapter = new ViewAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview);

        // Reuse the cached map while the soft reference still holds it; otherwise create and cache
        // a new one, so the field is never null after this block.
        photosMapping = (photosMappingCache == null ? null : photosMappingCache.get());
        if (photosMapping == null) {
            photosMapping = new HashMap<>();
            photosMappingCache = new SoftReference<Map<Integer, String>>(photosMapping);
        }
        // Same reuse for the failed-upload set; this replaces the set made by the field
        // initializer.
        uploadErrorImageIds = (uploadErrorImageCache == null ? null : uploadErrorImageCache.get());
        if (uploadErrorImageIds == null) {
            uploadErrorImageIds = new HashSet<>();
            uploadErrorImageCache = new SoftReference<Set<String>>(uploadErrorImageIds);
        }

        ListView listView = (ListView) findViewById(R.id.listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_driver_cert_header, listView,
                false);
        listView.addHeaderView(headerView);

        footerView = LayoutInflater.from(this).inflate(R.layout.compulsory_insurance_switch, listView, false);
        Switch insuranceSwitch = (Switch) footerView.findViewById(R.id.insuranceSwitch);
        // The listener reads the driverProfile field when it fires, so toggles update the cached
        // profile assigned further down, not the default bean present at this point.
        insuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("CertDriverUploadPhoto", "Insurance is: " + isChecked);
                driverProfile.setHasCompulsoryInsurance(isChecked ? "true" : "false");
            }
        });
        listView.addFooterView(footerView);

        listView.setAdapter(viewAdapter);
        // A photo tap remembers the row type and opens the chooser; an error-badge tap re-uploads
        // the image already mapped to that type.
        viewAdapter.eventListener = new IItemEventListener() {
            @Override
            public void onPhotoContentClicked(ItemData itemData) {
                CertDriverUploadPhotoActivity.this.selectedItemDataType = itemData.type;
                showFullScreenPhotoSelection(itemData);
            }

            @Override
            public void onErrorClicked(ItemData itemData) {
                // 重新发出上传图片请求
                requestUploadImageFromCacheForType(itemData.type);
            }
        };

        driverProfile = CertManager.getInstance().getCachedDriverProfile();
        // Insurance is set to "true" each time the screen is created, whatever value the cached
        // profile held.
        driverProfile.setHasCompulsoryInsurance("true");

        // This first pass can run before the menu exists; the commit state is applied again from
        // onCreateOptionsMenu.
        reloadUi();
    }

    /**
     * Passes the type's demonstration title, photo and prompt resource ids; for the insurance type
     * all three are 0.
     */
    private void showFullScreenPhotoSelection(ItemData itemData) {
        FlowUtil.startCertDriverUploadGroupPhoto(this, REQUEST_CODE_SHOW_PHOTO_SELECTION,
                getDemonstrationTitleIdByType(itemData.type),
                getDemonstrationPhotoIdByType(itemData.type),
                getDemonstrationPromptIdByType(itemData.type));
    }

    /**
     * Dialog form of the chooser: item 0 opens the album and item 1 the camera, the reverse of the
     * index order handled in onActivityResult.
     */
    private void showPhotoSelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.avatar_alert_title);
        builder.setItems(R.array.image_picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startPickAlbum(selectedItemDataType);
                        break;
                    case 1:
                        startCameraCapture(selectedItemDataType, false);
                        break;
                }
            }
        });
        builder.setPositiveButton(R.string.cancel, null);

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser returns "selectedIndex": 0 starts the camera, 1 the album; the default -1 or
        // any other value does nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SHOW_PHOTO_SELECTION) {
            int index = data.getIntExtra("selectedIndex", -1);
            switch (index) {
                case 0:
                    startCameraCapture(selectedItemDataType, false);
                    break;
                case 1:
                    startPickAlbum(selectedItemDataType);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows loading and sends the whole profile; on success the success screen is opened on the UI
     * thread. On failure, the retry button of the network-error dialog calls this method again, so
     * each retry shows loading anew.
     */
    private void submitDriverProfile() {
        showLoading();
        CertManager.getInstance().requestUpdateDriverProfile(getActivity(), driverProfile,
                new AbstractManager.INetworkDataListener<Void>() {
                    @Override
                    public void actionFinish(boolean result, Void data, HttpResponse response) {
                        hideLoading();
                        if (result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FlowUtil.startCertDriverSuccess(getActivity());
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getActivity(), response, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    submitDriverProfile();
                                }
                            }, null);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The commit action submits the profile; reloadUi runs afterwards so updateCommitMenu can
        // enable or disable it now that commitMenu is set.
        commitMenu = ViewUtil.addActionbarTextMenu(menu, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDriverProfile();
            }
        });

        reloadUi();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds all rows on the UI thread, so network callbacks can call it directly. Each required
     * type gets a row with its title, an image id and an upload state, and the commit menu is then
     * re-evaluated with the same type list.
     */
    private void reloadUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Set<String> uploadingImages = CertManager.getInstance().getUploadingImageId();

                List<ItemData> itemDatas = new ArrayList<>();
                List<Integer> photosToUpload = getPhotosToCheck();
                for (Integer type : photosToUpload) {
                    ItemData itemData = new ItemData();
                    itemData.type = type;
                    itemData.title = getTitleByType(type);

                    // 分两步，先获取Driver的缓存，如果没有，则从photosMapping里面取，因为这里涉及到从图库取得的图片路径
                    itemData.imageId = getDriverProfileImageIdByType(type);
                    // The id stored in the profile comes first; if it is null or empty, the local
                    // name picked earlier is used instead. For example, a licence photo whose
                    // upload has not succeeded yet is shown from its local name.
                    if (itemData.imageId == null || itemData.imageId.length() == 0) {
                        itemData.imageId = photosMapping.get(type);
                    }
                    // A row with no id gets neither flag, so it shows neither badge.
                    if (itemData.imageId != null && itemData.imageId.length() > 0) {
                        // 上传错误的状态优先于上传中的状态
                        if (uploadErrorImageIds.contains(itemData.imageId)) {
                            itemData.isUploadingError = true;
                        } else if (uploadingImages.contains(itemData.imageId)) {
                            itemData.isUploading = true;
                        }
                    }

                    itemDatas.add(itemData);
                }

                // Replacing the list and notifying the adapter redraws every visible row.
                viewAdapter.itemDatas = itemDatas;
                viewAdapter.notifyDataSetChanged();

                updateCommitMenu(photosToUpload);
            }
        });
    }

    /**
     * No case sets a value for the insurance type or unknown types, so they give 0; type 2, for
     * example, yields the driving-permit title.
     */
    private int getDemonstrationTitleIdByType(int type) {
        int titleId = 0;
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
                titleId = R.string.demo_title_driver_license;
                break;
            case PHOTO_TYPE_DRIVING_LICENCE:
                titleId = R.string.demo_title_driving_permit;
                break;
            case PHOTO_TYPE_GROUP:
                titleId = R.string.demo_title_car;
                break;
        }
        return titleId;
    }

    /**
     * Both licence types share one prompt and the group photo has its own; any other type gives 0.
     */
    private int getDemonstrationPromptIdByType(int type) {
        int titleId = 0;
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
            case PHOTO_TYPE_DRIVING_LICENCE:
                titleId = R.string.demo_prompt_driver_license;
                break;
            case PHOTO_TYPE_GROUP:
                titleId = R.string.demo_prompt_car;
                break;
        }
        return titleId;
    }

    /**
     * Each shown type has its own demonstration drawable; the insurance type and unknown types
     * give 0.
     */
    private int getDemonstrationPhotoIdByType(int type) {
        int titleId = 0;
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
                titleId = R.drawable.license_photo_demonstration;
                break;
            case PHOTO_TYPE_DRIVING_LICENCE:
                titleId = R.drawable.driving_permit_photo_demonstration;
                break;
            case PHOTO_TYPE_GROUP:
                titleId = R.drawable.car_photo_demonstration;
                break;
        }
        return titleId;
    }

    /**
     * An unknown type yields null.
     */
    private String getTitleByType(int type) {
        String title = null;
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
                title = "上传驾驶证";
                break;
            case PHOTO_TYPE_DRIVING_LICENCE:
                title = "上传行驶证";
                break;
            case PHOTO_TYPE_COMPULSORY_INSURANCE:
                title = "上传交强险保单(正本)";
                break;
            case PHOTO_TYPE_GROUP:
                title = "上传用户合照";
                break;
        }
        return title;
    }

    /**
     * The menu is enabled only when every required type has a non-empty id in the driver profile;
     * names in photosMapping do not count, so a photo that is still uploading or has failed keeps
     * it disabled. Example: required {1, 4}, licence id set, group id empty → type 4 sets false
     * and the loop stops. An empty list leaves it enabled.
     */
    private void updateCommitMenu(List<Integer> photosToUpload) {
        boolean enabled = true;
        for (Integer type : photosToUpload) {
            switch (type) {
                case PHOTO_TYPE_DRIVERS_LICENCE:
                    if (driverProfile.getDriversLicensePhoto() == null
                            || driverProfile.getDriversLicensePhoto().length() == 0) {
                        // 图片ID不存在，不可提交
                        enabled = false;
                    }
                    break;
                case PHOTO_TYPE_DRIVING_LICENCE:
                    if (driverProfile.getDrivingLicensePhoto() == null
                            || driverProfile.getDrivingLicensePhoto().length() == 0) {
                        enabled = false;
                    }
                    break;
                case PHOTO_TYPE_COMPULSORY_INSURANCE:
                    if (driverProfile.getCompulsoryInsurancePhoto() == null
                            || driverProfile.getCompulsoryInsurancePhoto().length() == 0) {
                        enabled = false;
                    }
                    break;
                case PHOTO_TYPE_GROUP:
                    if (driverProfile.getGroupPhoto() == null || driverProfile.getGroupPhoto().length() == 0) {
                        enabled = false;
                    }
                    break;
            }
            // Stop at the first missing photo, since a later type cannot turn the flag back on.
            if (enabled == false) {
                break;
            }
        }
        if (commitMenu != null) {
            // 因为在reloadUi可能提早被调用
            commitMenu.setEnabled(enabled);
        }
    }

    /**
     * Builds the required types in a fixed order (licence, driving permit, group photo), which
     * also sets the row order and numbering; each type is added only if the configured
     * CertConditionBean asks for it.
     */
    private List<Integer> getPhotosToCheck() {
        List<Integer> photosToCheck = new ArrayList<>();
        CertConditionBean certConditionBean = SystemConfigManager.getInstance().getCertConditionBean();
        if (certConditionBean.isCheckDriversLicense()) {
            photosToCheck.add(PHOTO_TYPE_DRIVERS_LICENCE);
        }
        if (certConditionBean.isCheckDrivingLicense()) {
            photosToCheck.add(PHOTO_TYPE_DRIVING_LICENCE);
        }
        if (certConditionBean.isCheckGroupPhoto()) {
            photosToCheck.add(PHOTO_TYPE_GROUP);
        }

        return photosToCheck;
    }

    /**
     * Only successful picks are recorded; the new local name replaces any earlier one for the
     * type, and the upload starts right away.
     */
    @Override
    protected void onPickPhotoFinish(final int type, int result, final String localImageName) {
        if (result == RESULT_OK) {
            photosMapping.put(type, localImageName);

            requestUploadImageFromCacheForType(type);
        }
    }

    /**
     * On the UI thread this clears the image from the failed set, starts the upload, then reloads
     * at once so the row shows the uploading state. On success the id is written into the profile,
     * the profile is sent without a listener, and the UI reloads; on failure the id joins the
     * failed set and the row shows the error badge.
     */
    private void requestUploadImageFromCacheForType(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The local image name is the id sent to CertManager and, after success, the value
                // stored in the profile; a retry reads it from the map again.
                final String imageId = photosMapping.get(type);
                // 先从上传失败的列表中移除
                uploadErrorImageIds.remove(imageId);

                CertManager.getInstance().requestUploadImage(getActivity(), imageId,
                        new AbstractManager.INetworkDataListener<Void>() {
                            @Override
                            public void actionFinish(boolean result, Void data, HttpResponse response) {
                                if (result) {
                                    updateDriverProfileImageValueByType(type, imageId);
                                    // The listener is null, so the result of this profile update
                                    // is not reported here.
                                    CertManager.getInstance().requestUpdateDriverProfile(getActivity(),
                                            driverProfile, null);
                                    reloadUi();
                                } else {
                                    // Posted to the UI thread so the failed set changes on the
                                    // same thread that reads it in reloadUi's runnable.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadErrorImageIds.add(imageId);
                                            reloadUi();
                                        }
                                    });
                                }
                            }
                        });

                // 刷新界面以显示上传中的状态
                reloadUi();
            }
        });
    }

    /**
     * Counterpart of getDriverProfileImageIdByType: writes the id into the profile field for the
     * type, and an unknown type changes nothing.
     */
    private void updateDriverProfileImageValueByType(int type, String imageId) {
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
                driverProfile.setDriversLicensePhoto(imageId);
                break;
            case PHOTO_TYPE_DRIVING_LICENCE:
                driverProfile.setDrivingLicensePhoto(imageId);
                break;
            case PHOTO_TYPE_COMPULSORY_INSURANCE:
                driverProfile.setCompulsoryInsurancePhoto(imageId);
                break;
            case PHOTO_TYPE_GROUP:
                driverProfile.setGroupPhoto(imageId);
                break;
        }
    }

    /**
     * Returns null for an unknown type or an unset field.
     */
    private String getDriverProfileImageIdByType(int type) {
        String imageId = null;
        switch (type) {
            case PHOTO_TYPE_DRIVERS_LICENCE:
                imageId = driverProfile.getDriversLicensePhoto();
                break;
            case PHOTO_TYPE_DRIVING_LICENCE:
                imageId = driverProfile.getDrivingLicensePhoto();
                break;
            case PHOTO_TYPE_COMPULSORY_INSURANCE:
                imageId = driverProfile.getCompulsoryInsurancePhoto();
                break;
            case PHOTO_TYPE_GROUP:
                imageId = driverProfile.getGroupPhoto();
                break;
        }
        return imageId;
    }

    /**
     * Binds ItemData rows to list_item_driver_cert views and sends clicks to eventListener, which
     * onCreate sets.
     */
    class ViewAdapter extends BaseAdapter {
        IItemEventListener eventListener;
        List<ItemData> itemDatas;

        @Override
        public int getCount() {
            // Reports 0 rows until reloadUi first sets itemDatas.
            return itemDatas == null ? 0 : itemDatas.size();
        }

        @Override
        public ItemData getItem(int i) {
            return itemDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Views are recycled, so every listener, image and visibility is set again on each bind;
         * without that a row could keep another row's photo or badge.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_driver_cert,
                        viewGroup, false);
            }

            // 只有最后一个item显示底部分隔线
            view.findViewById(R.id.bottomDivider).setVisibility(i == getCount() - 1 ? View.VISIBLE : View.GONE);

            TextView indexView = (TextView) view.findViewById(R.id.index);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            final LazyLoadingImageView photoView = (LazyLoadingImageView) view.findViewById(R.id.photoView);
            View loadingView = view.findViewById(R.id.loading);
            final View loadErrorView = view.findViewById(R.id.error);

            // data is final, so the click listeners below pass the row that is bound now.
            final ItemData data = getItem(i);

            // 加载过程不需要click事件
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // do nothing
                }
            });
            // With a null eventListener, photo and error taps do nothing.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onPhotoContentClicked(data);
                    }
                }
            });
            loadErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onErrorClicked(data);
                    }
                }
            });

            if (data.imageId == null) {
                // 这里设置为null可以保证不会拿复用view中原有的图片作为photoView的内容
                photoView.setImageBitmap(null);
            } else {
                // If loading fails and the view still has no image, the error card icon is set on
                // the UI thread.
                photoView.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
                    @Override
                    public void imageGot(final LazyLoadingImageView imageView, boolean success, String imageId) {
                        if (success == false) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果无法加载到图片的话，这里设置为错误的卡片图片
                                    if (imageView.getDrawable() == null) {
                                        imageView.setImageResource(R.drawable.cert_pick_photo_error_icon);
                                    }
                                }
                            });
                        }
                    }
                });

                ViewUtil.prepareLazyLoadingImageView(photoView, data.imageId, 0);
            }

            // The row number is the one-based position passed through TextUtil.intToChinese,
            // followed by "、"; position 0 gives the text for 1.
            indexView.setText(TextUtil.intToChinese(getActivity(), i + 1) + "、");
            titleView.setText(data.title);

            // Both badges are hidden first and then at most one is shown, with error taking
            // priority over uploading.
            loadErrorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            if (data.isUploadingError) {
                loadErrorView.setVisibility(View.VISIBLE);
            } else if (data.isUploading) {
                loadingView.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Row callbacks from the adapter to the activity.
     */
    interface IItemEventListener {
        /**
         * 重试按钮点击
         * 
         * @param data
         */
        void onErrorClicked(ItemData data);

        /**
         * 点击照片时的响应
         * 
         * @param data
         */
        void onPhotoContentClicked(ItemData data);
    }

    /**
     * Per-row state rebuilt by reloadUi, which never sets isUploading and isUploadingError
     * together.
     */
    class ItemData {
        private String imageId;
        private boolean isUploading;
        private boolean isUploadingError;
        private String title;
        private int type;
    }
}
