/*
 * Holds the single map provider used by the app. initDelegate, the AbstractManager hook, saves the
 * context and installs a GaodeMapProvider, initialising it with that context. isMemoryReleased
 * reports whether that setup has run, and clear does nothing.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.ui.map.GaodeMapProvider;
import com.zenvetix.tonglou.ui.map.IMapProvider;

/**
 * Map 呼叫切换地图供应程序间接口的包装类 .  
 */
public class MapManager extends AbstractManager {
	 
	   private static MapManager instance = new MapManager();
	   private MapManager(){  }
		public static MapManager getInstance(){
			if(instance == null ){ 
				instance = new MapManager();
			}
			return instance;
		}
		
		@Override
		public void clear() {
			 
			
		}

		// ========================== AbstractManager 的实现  ================================
		private boolean initialized ;
		private Context context ;
		private IMapProvider provider ;
		
		@Override
		protected  void initDelegate(Context context){
			  this.setContext( context);
			  initialized = true ; 
			  setProvider(new GaodeMapProvider());
		}

		@Override
		protected boolean isMemoryReleased() {
			// Stays true until initDelegate has run; clear does not reset it.
			return !initialized;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}         
		 

		public IMapProvider getProvider() {
			return provider;
		}

		private void setProvider(IMapProvider provider) {
			// Setting the same provider again is a no-op; a new one is initialised only if a
			// context is already set, which initDelegate ensures by setting the context first.
			if(provider == this.provider) return ;
			this.provider = provider;
			if(this.getContext() != null)
				provider.init( getContext());
		}
		 
}
