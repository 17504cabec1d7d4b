/*
 * Singleton that holds one large-data file store for URL-keyed byte arrays. init must run before
 * get or put, because those methods use the store directly, while store and cleanupMemory do
 * nothing until a store exists. initStore prefers a "tonglou" directory on external storage and
 * falls back to the app cache directory, passing a smaller count argument there.
 */
package com.zenvetix.tonglou.util.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class UrlCacheManager {
	private static UrlCacheManager manager = new UrlCacheManager();
	private IPersistentLargeDataStore store;
	
	private UrlCacheManager(){
		
	}
	public static UrlCacheManager getInstance(){
		return manager;
	}
	
	public void init(Context context){
		// Repeated calls keep the first store that was created.
		if(store==null){
			initStore(context);
		}
	}
	
	public void store(){
		if(store!=null){
			store.store();
		}
	}
	
	public void cleanupMemory(){
		if(store!=null){
			store.cleanupMemory();
		}
	}
	
	public byte[] get(String url){
		return store.get(url);
	}
	
	public void put(String url,byte[] data){
		store.put(url,data);
	}
	
	private void initStore(Context context){
		File f = new File(Environment.getExternalStorageDirectory(), "tonglou");
		try {
			if (!f.exists()) {
				f.mkdirs();
			}
			if (f.exists() && f.canWrite()) {
				store = new AndroidLargeDataFileStore(IPersistentLargeDataStore.TYPE_RECYCLE, f,
						"tonglou", (short) 200, (short) 2, 262144);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fall back to the internal cache directory when external storage is unusable
		if (store == null) {
			f = context.getCacheDir();
			store = new AndroidLargeDataFileStore(IPersistentLargeDataStore.TYPE_RECYCLE, f,
					"tonglou", (short) 10, (short) 2, 262144);
		}
		// Runs for whichever store was created, external or fallback.
		store.initialize();
	}

}
