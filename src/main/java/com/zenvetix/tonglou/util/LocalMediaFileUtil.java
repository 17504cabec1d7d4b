/*
 * Stores, reads and deletes media files in a per-user folder under the app's private files
 * directory, named "media" followed by the current user id. Most helpers go through
 * getMediaFolder, which creates the folder on demand, so the user id read from ContextManager at
 * call time decides which folder is used. Byte and bitmap storage are handed to FileUtil.
 * storeBitmapFileToLocalMediaCache scales and rotates a photo into this folder, and
 * uploadLocalPhotoFile reads a stored file back, sends it through NetworkTask and reports success
 * to the caller's listener.
 */
package com.zenvetix.tonglou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.Display;
import android.view.WindowManager;

import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.upload.UploadPhotoRequest;

import java.io.File;
import java.util.List;

public final class LocalMediaFileUtil {

	private LocalMediaFileUtil() {
		
	}
	
	private static File getMediaFile(Context context, String fileName) {
		File photoFile = new File(getMediaFolder(context),
				fileName);
		return photoFile;
	}
	
    private final static File getMediaFolder(Context context) {
        // Because the user id is read on every call, switching users switches folders.
        File mediaFolderFile = new File(context.getFilesDir(), "media" + ContextManager.getInstance().getCurrentUserId());
        if (!mediaFolderFile.exists()) {
            mediaFolderFile.mkdirs();
        }
        
        return mediaFolderFile;
    }
    
    public static String getMediaDirPath(Context context) {
        return getMediaFolder(context).getAbsolutePath();
    }
    
    public static String getMediaFilePath(Context context, String fileName) {
        // Plain string concatenation, e.g. the folder path + "/" + "a.jpg"; the folder is created
        // as a side effect of getMediaDirPath.
        return getMediaDirPath(context) + File.separator + fileName;
    }
    
    public static void store(Context context, String fileName,
            byte[] data) {
        File f = getMediaFile(context, fileName);
        FileUtil.save(f, data);
    }

    public static void store(Context context, String imageName,
			Bitmap bitmap) {
        File photoFile = getMediaFile(context, imageName);
		// Always written as JPEG at quality 60, whatever extension imageName has.
		FileUtil.storeBitmapToFile(bitmap, photoFile.getAbsolutePath(),
				Bitmap.CompressFormat.JPEG, 60);
	}
	
    public static byte[] loadBytes(Context context,String fileName) {
        File f = getMediaFile(context, fileName);
        return FileUtil.load(f);
    }
	
	public static boolean isMediaFileExists(Context context, String fileName) {
		File mediaFile = getMediaFile(context, fileName);
		return mediaFile.exists();
	}

	/**
	 * Returns null when no bytes are loaded or decoding fails; any Throwable, out-of-memory during
	 * decode included, is caught and logged.
	 */
	public static Bitmap loadBitmap(Context context, String imageName) {
	    Bitmap bitmap = null;
        try {
            byte[] data = loadBytes(context, imageName);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return bitmap;
	}

	/**
	 * 删除keepList中没有的媒体文件
	 * @param context
	 * @param keepList
	 */
	public static void deleteMediaFiles(Context context,
			List<String> keepList) {
		// Builds the folder path directly rather than through getMediaFolder, so a missing folder
		// is not created and listFiles returns null.
		File photoFolderFile = new File(context.getFilesDir(), "media" + ContextManager.getInstance().getCurrentUserId());
		File[] files = photoFolderFile.listFiles();
		// 目录不存在时没有可删除的文件
		if (files == null) {
			return;
		}
		// Each file whose name is not exactly equal, case included, to an entry in keepList is
		// deleted.
		for (int i = files.length - 1; i >= 0; i--) {
		    boolean delete = true;
            String filename = files[i].getName();
            for (String v : keepList) {
                if (filename.equals(v)) {
                    delete = false;
                }
            }
            
		    if (delete) {
                files[i].delete();
            }
		}
	}

	public static void storeBitmapFileToLocalMediaCache(Context context, String bitmapPath, String imageName) {
	    try {
            // 此方式存储会将图片旋转
            ExifInterface exif = new ExifInterface(bitmapPath);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            float rotate = 0;
            // Only the three rotation tags map to an angle; mirrored and any other orientation
            // values leave 0.
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90 ;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
            
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            // Target size is 1.5 times the longer screen side, capped at 1024, e.g. a 1280x720
            // display gives 1920, capped to 1024, and 480x320 gives 720.
            int bitmapWidth = (int)(1.5*Math.max(display.getWidth(), display.getHeight()));
            if (bitmapWidth > 1024) {
                bitmapWidth = 1024;
            }
            
            int[] outSize = new int[2];
            String outPath = getMediaFilePath(context, imageName);
            FileUtil.scaleBitmapFile(bitmapPath, outPath, bitmapWidth, rotate, outSize);
            
        } catch (Exception e) {
            // Any failure, such as an unreadable source file, is only logged, so callers cannot
            // tell whether the output was written.
            e.printStackTrace();
        }
    }
	
	public static void uploadLocalPhotoFile(final Context context, final String imageName, final AbstractManager.INetworkDataListener<Void> result) {
        // loadBytes runs on the calling thread before the request is queued; the listener gets
        // SimpleResponse's success flag and null data, and a null listener is allowed.
        NetworkTask.execute(new UploadPhotoRequest(context, imageName, loadBytes(context, imageName)), new IActionListener() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
                SimpleResponse simpleResponse = new SimpleResponse(response);
                if (result != null) {
                    result.actionFinish(simpleResponse.isSuccess(), null, response);
                }
            }
        });
    }
}
