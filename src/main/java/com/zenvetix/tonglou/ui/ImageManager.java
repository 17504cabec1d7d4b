/*
 * Downloads images for LazyLoadingImageView instances and caches decoded bitmaps in memory, capped
 * by total pixel area. register runs at most MAX_REQUEST_NUM downloads at once. Views asking for a
 * URL already in flight share that one request, and extra URLs wait in pendingUrls. actionFinished
 * decodes the response, posts delivery to the application's handler, and starts one waiting URL.
 * putBitmap and getBitmap form the cache, which evicts the oldest entries first; until init runs,
 * the maximum area is zero, so each put evicts everything cached before it.
 */
package com.zenvetix.tonglou.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.network.GeneralHttpGetRequest;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ImageManager extends IActionListener {
	static final int MAX_REQUEST_NUM = 3;
	private static ImageManager manager = new ImageManager();
	/**
	 * Maps each URL being downloaded to the views waiting for it; register compares its size with
	 * MAX_REQUEST_NUM.
	 */
	private HashMap<String, ArrayList<LazyLoadingImageView>> requestingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();
	
	/**
	 * URLs held back while the cap is reached, with their views; each finished download moves one
	 * entry into requestingUrls.
	 */
	private HashMap<String, ArrayList<LazyLoadingImageView>> pendingUrls = new HashMap<String, ArrayList<LazyLoadingImageView>>();
	
	Hashtable<String, Bitmap> bitmapImages = new Hashtable<String, Bitmap>();
	/**
	 * Insertion order of cached URLs, so decreaseCache can evict the oldest first.
	 */
	ArrayList<String> bitmapKeys = new ArrayList<String>();
	static int MIN_BITMAP_AREA; 
	static int MAX_BITMAP_AREA;
	private static int currentBitmapArea;
	
	public static ImageManager getInstance(){
		return manager;
	}
	
	private ImageManager(){
	}
	
	public void init(float density){
		if(LazyLoadingImageView.scaleFactor == 0.0f){	// not init yet
			LazyLoadingImageView.scaleFactor = density;
			
			// Budgets count pixels: at density 2.0 the minimum is 240*320*2*2 = 307200 and the
			// maximum is four times that, 1228800.
			MIN_BITMAP_AREA = (int) (240 * 320 * density * density);
			MAX_BITMAP_AREA = MIN_BITMAP_AREA * 4;
		}
	}
	
	public synchronized void clear(){
		requestingUrls.clear();
		pendingUrls.clear();
		bitmapImages.clear();
		bitmapKeys.clear();
		currentBitmapArea = 0;
	}
	
	synchronized void register(final Context context, String url, LazyLoadingImageView image){
		// A view asking for a URL already downloading joins that request instead of starting
		// another.
		if(requestingUrls.containsKey(url)){	// exist request
			ArrayList<LazyLoadingImageView> list = requestingUrls.get(url);
			if(!list.contains(image)){
				list.add(image);	// waiting for update
			}
		}else if(requestingUrls.size() >= MAX_REQUEST_NUM){	// too many request
			ArrayList<LazyLoadingImageView> list = pendingUrls.get(url);
			if(list == null){
				list = new ArrayList<LazyLoadingImageView>();
				list.add(image);
				pendingUrls.put(url, list);
			}else{
				list.add(image);
			}
		}else{	// request list is not full, begin new one
			final ArrayList<LazyLoadingImageView> list = new ArrayList<LazyLoadingImageView>();
			list.add(image);
			requestingUrls.put(url, list);
			sendImageRequest(context,url);
		}
	}
	
	private void sendImageRequest(Context context, String url){
		final GeneralHttpGetRequest request = new GeneralHttpGetRequest(context, url);
		request.setCachePolicy(1);
		NetworkTask.execute(request, this);
	}
	
	synchronized void unregister(String url, LazyLoadingImageView image){
		if(pendingUrls.containsKey(url)){
			ArrayList<LazyLoadingImageView> list = pendingUrls.get(url);
			list.remove(image);
			if(list.size() == 0){
				pendingUrls.remove(url);
			}
		}
	}
	
	@Override
	public synchronized void actionFinished(HttpRequest request,
			HttpResponse response) {
		
		final String url = request.getCacheKey();
		// The list is captured before requestingUrls.remove below, so the posted Runnable still
		// sees every waiting view.
		final ArrayList<LazyLoadingImageView> list = requestingUrls.get(url);
		if (list != null && list.size() > 0) {

			byte[] data = response.getResponse();
			Bitmap bitmapTmp = null;
			if (data != null) {
				// A missing or undecodable body leaves bitmap null, and the views receive that
				// null.
				bitmapTmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			final Bitmap bitmap = bitmapTmp;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					try{
					for (int i = 0; i < list.size(); i++) {
						LazyLoadingImageView view = list.get(i);
						view.setLoadingResult(bitmap, url);
					}
					}catch(OutOfMemoryError ooe){
						ooe.printStackTrace();
						onLowMemory();
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
			};
			// Delivery runs later through the application's handler, not on this callback's
			// thread; an OutOfMemoryError during delivery empties the cache via onLowMemory.
			MainApplication.getInstance().getHandler().post(run);
		}
		
		// check pending queue
		requestingUrls.remove(url);
		pendingUrls.remove(url);

		// Only one queued URL is started per finished download, picked in HashMap iteration order,
		// which is unspecified.
		if (pendingUrls.size() > 0) {
			Iterator<String> iterator = pendingUrls.keySet().iterator();
			if (iterator.hasNext()) {
				String pendingUrl = iterator.next();
				sendImageRequest(request.getContext(),pendingUrl);
				ArrayList<LazyLoadingImageView> list1 = pendingUrls.remove(pendingUrl);
				requestingUrls.put(pendingUrl, list1);
			}
		}
	}
	
	public Bitmap getBitmap(String url){
		if(url == null){
			return null;
		}
		return bitmapImages.get(url);
	}
	
	void putBitmap(String url, Bitmap bitmap){
		if(url != null && bitmap != null){
			// Eviction runs before the new bitmap is counted, so the total can exceed
			// MAX_BITMAP_AREA by up to the new bitmap's area until the next put.
			decreaseCache();
			
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int area = width *height;
			
			currentBitmapArea += area;
			bitmapImages.put(url, bitmap);
			bitmapKeys.add(url);
		}
	}
	
	private void decreaseCache(){
		while(currentBitmapArea > MAX_BITMAP_AREA && bitmapKeys.size() > 0){
			String method = bitmapKeys.remove(0);
			Bitmap tempBmp = bitmapImages.remove(method);
			if(tempBmp != null){
				int width = tempBmp.getWidth();
				int height = tempBmp.getHeight();
				int area = width *height;
				currentBitmapArea -= area;
			}
		}
	}
	
	public void onLowMemory(){
		// The budget stays at MIN_BITMAP_AREA afterwards, since init sets the limits only once.
		MAX_BITMAP_AREA = MIN_BITMAP_AREA;
		bitmapKeys.clear();
		bitmapImages.clear();
		currentBitmapArea = 0;
		System.gc();
	}
}
