/*
 * Fragment version of the photo flow: camera capture or album pick, optionally cropped, then
 * copied into the local media cache under a random name and reported through onPickPhotoFinish on
 * the UI thread. The start methods keep the flag, needCrop and crop geometry in fields until
 * onActivityResult reads them, so a new start replaces a pending flow. Unlike the activity
 * version, the cache files have no extension, the loading indicator can be turned off through
 * shouldShowImageCompressLoading, and every path is resolved through getActivity, so the fragment
 * must be attached.
 */
package com.zenvetix.tonglou.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

import java.io.File;
import java.util.UUID;

public abstract class CommonPickPhotoFragment extends CommonFragment{
    private int flag;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outPutY;
    
    /**
     * Fixed names, so each capture or crop overwrites the last one.
     */
    private String fileNameOrig = "photo_orig";
    private String fileNameCrop = "photo_crop";
    
    private File getPhotoCacheFolder(){
        // Dereferences getActivity, so this fails while the fragment is detached.
        return getActivity().getExternalCacheDir();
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
    
    protected void onPreHandlePickPhotoFinished(final int requestCode, final int isFrom,final Uri uri) {
        // Checked again on the worker thread before hiding, so a subclass returning false gets
        // neither show nor hide.
        if (shouldShowImageCompressLoading()) {
        	showLoading();
        }        

        runOnAsyncThread(new Runnable() {

            public void run() {
                final String locaFileName = UUID.randomUUID() + ".jpg";

                // Runs on the worker thread and still needs the host activity for the context and
                // the Uri lookup.
                LocalMediaFileUtil.storeBitmapFileToLocalMediaCache(getActivity(),FileUtil.parseUriToPath(getActivity(), uri), locaFileName);
                if (shouldShowImageCompressLoading()) {
                	hideLoading();
                }

                // Uses CommonFragment.runOnUiThread, which drops the callback if the fragment has
                // been detached by this time.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onPickPhotoFinish(requestCode,isFrom,locaFileName);
                    }
                 });
            }
        });
    }
    
    protected boolean shouldShowImageCompressLoading() {
		return true;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001: album pick, 10002: camera capture, 10003: crop
        if(requestCode!=10001&&requestCode!=10002&&requestCode!=10003) return;
        
        // On cancel or failure, the callback receives the flag, the result code and a null file
        // name.
        if (resultCode != Activity.RESULT_OK) {
            onPickPhotoFinish(flag, resultCode, null);
            return;
        }

        switch (requestCode) {
            case 10001:
                if (needCrop) {
                    // The picked content Uri becomes the crop source; the cropped image returns
                    // under code 10003.
                    FlowUtil.startCropPhoto(this, 10003,data.getData(),getCropPhotoUri(),aspectX,aspectY,outputX,outPutY);
                } else {
                    onPreHandlePickPhotoFinished(flag, resultCode, data.getData());
                }
                break;
            case 10002:
                if(needCrop){                	
                    FlowUtil.startCropPhoto(this, 10003,getOrigPhotoUri(),getCropPhotoUri(),aspectX,aspectY,outputX,outPutY);
                }else{
                    // The camera wrote to the original Uri given at launch, so data is not read.
                    onPreHandlePickPhotoFinished(flag, resultCode, getOrigPhotoUri());
                }
                break;
            case 10003:
                // A crop result is always read from the crop file.
                onPreHandlePickPhotoFinished(flag, resultCode, getCropPhotoUri());
                break;
            default:
                break;       
        }
    }
    
}
