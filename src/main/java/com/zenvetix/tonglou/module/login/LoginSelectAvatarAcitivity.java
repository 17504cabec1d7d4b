/*
 * Avatar step of account registration. A saved local photo, if there is one, is shown on the photo
 * button; otherwise a picker dialog offering album or camera opens when the screen starts. Picking
 * goes through base-class methods whose result comes back in onPickPhotoFinish, which previews the
 * scaled image, saves the path with LoginManager and moves on to zone registration. isPickingImage
 * keeps onStart from reopening the dialog while a pick started from the dialog is in progress. The
 * continue button is enabled only while a photo bitmap is present.
 */
package com.zenvetix.tonglou.module.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.LoginManager;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

public class LoginSelectAvatarAcitivity extends LoginBaseActivity {

    private ImageView photoButtonImageView;
    private AlertDialog dialog;
    /**
     * Set when a pick starts from the dialog and cleared in onPickPhotoFinish.
     */
    private boolean isPickingImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_select_photo);

        photoButtonImageView = (ImageView) findViewById(R.id.photo_button);

        // This registration is undone by removeObserver in onDestroy.
        NotificationCenter.getInstance().registerObserver(this,
                "NOTIFICATION_REGISTER_RETRY");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.avatar_alert_title);
        builder.setItems(R.array.image_picker, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item indices follow the order of R.array.image_picker: 0 opens the album and 1
                // the camera.
                switch (which) {
                    case 0:
                        startPickAlbumAndCropForAvatar(0);
                        isPickingImage = true;
                        break;
                    case 1:
                        startCameraCaptureAndCropForAvatar(0);
                        isPickingImage = true;
                        break;
                    default:
                        break;
                }
            }

        });
        builder.setPositiveButton(R.string.cancel, null);
        dialog = builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 未在选图时，若尚无头像则弹出选图对话框
        if (!isPickingImage) {
            // Passes 480 to getLocalUserPhoto; onPickPhotoFinish passes the same value to
            // loadScaledBitmap.
            Bitmap loginPhoto = LoginManager.getInstance().getLocalUserPhoto(getActivity(), 480);
            setPhotoButtonBackground(loginPhoto);

            if (loginPhoto == null) {
                dialog.show();
            }
            else {
                dialog.dismiss();
            }
        }
    }

    @SuppressLint("NewApi")
    private void setPhotoButtonBackground(Bitmap bitmap) {
        if (bitmap != null) {
            // 用户已经选择照片完成
            if (Build.VERSION.SDK_INT < 16) {
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                photoButtonImageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        bitmap));
            }
            else {
                photoButtonImageView.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
        else {
            photoButtonImageView.setBackgroundResource(R.drawable.login_photo_button);
        }
        // Continue is allowed only while a photo bitmap is shown.
        findViewById(R.id.continue_button).setEnabled(bitmap != null);
    }

    @Override
    protected void onPickPhotoFinish(int action, int resultCode, String filePath) {
        // A cancelled or failed pick leaves the current photo in place and stays on this screen.
        // Either way isPickingImage is cleared, so the next onStart can offer the dialog again.
        if (resultCode == RESULT_OK) {
            Bitmap loginPhoto = FileUtil.loadScaledBitmap(
                    LocalMediaFileUtil.getMediaFilePath(getActivity(), filePath), 480);
            setPhotoButtonBackground(loginPhoto);

            LoginManager.getInstance().setUserPhoto(this, filePath);
            LoginManager.getInstance().startRegisterZone(getActivity());
        }

        isPickingImage = false;
    }

    public void onSelectPhoto(View v) {
        dialog.show();
    }

    public void onPickPhotoClicked(View v) {
        startPickAlbumAndCropForAvatar(0);
    }

    public void onCameraClicked(View v) {
        startCameraCaptureAndCropForAvatar(0);
    }

    public void onContinueButtonClicked(View v) {
        LoginManager.getInstance().startRegisterZone(getActivity());
    }
}
