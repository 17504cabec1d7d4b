/*
 * Activity base for photo flows: camera capture or album pick, optionally followed by a crop. The
 * result is copied into the local media cache under a random name on a worker thread and reported
 * through onPickPhotoFinish on the UI thread. The start methods store the flag, needCrop and crop
 * geometry in fields until onActivityResult reads them, so starting a new flow replaces the
 * pending one. Request codes are 10001 for album pick, 10002 for camera capture and 10003 for
 * crop.
 */
package com.zenvetix.tonglou.module;

import android.content.Intent;
import android.net.Uri;

import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

import java.io.File;
import java.util.UUID;

public abstract class CommonPickPhotoActivity extends CommonActivity{
    private int flag;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outPutY;
    
    /**
     * Fixed names in the external cache folder, so each capture or crop overwrites the previous
     * file.
     */
    private String fileNameOrig = "photo_orig.jpg";
    private String fileNameCrop = "photo_crop.jpg";
    
    private File getPhotoCacheFolder(){
        return getExternalCacheDir();
    }
    protected Uri getOrigPhotoUri() {
        File pic = new File(getPhotoCacheFolder(),fileNameOrig);
        return Uri.fromFile(pic);
    }
    protected Uri getCropPhotoUri() {
        File pic = new File(getPhotoCacheFolder(),fileNameCrop);
        return Uri.fromFile(pic);
    }
    
   /**
    * Chooses whether onActivityResult starts a crop or finishes directly.
    */
   boolean needCrop = false;
    //give flag so that the task accepting the result of photo later on can know what the photo is for
    //as there can be many flows using photo at the same time.
    public final void startCameraCapture(int flag,boolean isFront) {
        this.flag = flag;
        this.needCrop = false;
        FlowUtil.startCameraCapture(this, 10002, isFront, getOrigPhotoUri());
    }
    
    public final void startPickAlbum(int flag) {
        this.flag = flag;
        this.needCrop = false;
        FlowUtil.startPickAlbum(this, 10001);
    }
    
    public final void startCameraCaptureAndCrop(int flag,boolean isFront,int aspectX,int aspectY,int outputX,int outPutY) {
        this.flag = flag;
        this.needCrop = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outPutY = outPutY;
        FlowUtil.startCameraCapture(this, 10002, isFront, getOrigPhotoUri());
    }
    
    public final void startPickAlbumAndCrop(int flag,int aspectX,int aspectY,int outputX,int outPutY) {
        this.flag = flag;
        this.needCrop = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outPutY = outPutY;
        FlowUtil.startPickAlbum(this, 10001);
    }
    
    /**
     * Avatar preset: front camera, 1:1 aspect ratio, 640x640 output.
     */
    public final void startCameraCaptureAndCropForAvatar(int flag) {
        startCameraCaptureAndCrop(flag,true,640, 640, 640, 640);
    }
    
    public final void startPickAlbumAndCropForAvatar(int flag){           
        startPickAlbumAndCrop(flag,640, 640, 640, 640);
    }
    
    protected abstract void onPickPhotoFinish(int requestCode,int isFrom, String locaFileName);
    
    /**
     * hideLoading is safe to call from the worker thread because CommonActivity posts the
     * dismissal to the UI thread.
     */
    protected void onPreHandlePickPhotoFinished(final int requestCode, final int isFrom,final Uri uri) {
        showLoading();

        runOnAsyncThread(new Runnable() {

            public void run() {
                // A random UUID name means successive picks never overwrite each other's cached
                // copies.
                final String locaFileName = UUID.randomUUID() + ".jpg";

                LocalMediaFileUtil.storeBitmapFileToLocalMediaCache(getActivity(),
                        FileUtil.parseUriToPath(getApplicationContext(), uri), locaFileName);
                        hideLoading();
                       runOnUiThread(new Runnable() {
                                public void run() {
                                    onPickPhotoFinish(requestCode,isFrom,locaFileName);
                                }
                        });
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001: album pick, 10002: camera capture, 10003: crop
        if(requestCode!=10001&&requestCode!=10002&&requestCode!=10003) return;
        
        // On cancel or failure, the callback receives the flag, the result code and a null file
        // name.
        if (resultCode != RESULT_OK) {
            onPickPhotoFinish(flag, resultCode, null);
            return;
        }

        switch (requestCode) {
            case 10001:
                // The album returns a content Uri in data, which becomes the crop source; the
                // cropped image comes back under code 10003.
                if (needCrop) {
                    FlowUtil.startCropPhoto(this, 10003,data.getData(),getCropPhotoUri(),aspectX,aspectY,outputX,outPutY);
                } else {
                    onPreHandlePickPhotoFinished(flag, resultCode, data.getData());
                }
                break;
            case 10002:
                if(needCrop){
                    FlowUtil.startCropPhoto(this, 10003,getOrigPhotoUri(),getCropPhotoUri(),aspectX,aspectY,outputX,outPutY);
                }else{
                    // The camera wrote to the original Uri passed at launch, so data is not read.
                    onPreHandlePickPhotoFinished(flag, resultCode, getOrigPhotoUri());
                }
                break;
            case 10003:
                // A crop result is always read from the crop file, not from data.
                onPreHandlePickPhotoFinished(flag, resultCode, getCropPhotoUri());
                break;
            default:
                break;       
        }
    }
    
}
