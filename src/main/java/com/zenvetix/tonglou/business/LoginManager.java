/*
 * Drives phone-number sign-in and the multi-step registration, and also handles zone changes,
 * check-in, profile refresh and logout. A pending registration profile (user) and registerState
 * are persisted by save() and reloaded by init(). When sign-in or sign-up succeeds, the profile is
 * handed to ContextManager and the pending profile is dropped. An avatar still waiting for upload
 * is kept under the "KEY_PHOTO_ID_ONLOADING" preference and retried on init and on each
 * setUserPhoto. Every server call goes through NetworkTask.execute, and its callback parses the
 * reply and reports to an INetworkDataListener.
 */
package com.zenvetix.tonglou.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.business.AbstractManager.INetworkDataListener;
import com.zenvetix.tonglou.module.login.LoginInputNickNameActivity;
import com.zenvetix.tonglou.module.login.LoginInputPhoneNumAcitivity;
import com.zenvetix.tonglou.module.login.LoginSelectAvatarAcitivity;
import com.zenvetix.tonglou.module.login.LoginSelectSexActivity;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.checkin.ZoneCheckinRequest;
import com.zenvetix.tonglou.network.login.CheckUniqueNameRequest;
import com.zenvetix.tonglou.network.login.LogoutRequest;
import com.zenvetix.tonglou.network.login.SendSmsVerifyCodeRequest;
import com.zenvetix.tonglou.network.login.SendVoiceVerifyCodeRequest;
import com.zenvetix.tonglou.network.login.SignInRequest;
import com.zenvetix.tonglou.network.login.SignInResponse;
import com.zenvetix.tonglou.network.login.SignUpRequest;
import com.zenvetix.tonglou.network.login.SignUpResponse;
import com.zenvetix.tonglou.network.upload.UploadPhotoRequest;
import com.zenvetix.tonglou.network.user.GetMyProfileRequest;
import com.zenvetix.tonglou.network.user.GetMyProfileResponse;
import com.zenvetix.tonglou.network.zone.AddZoneRequest;
import com.zenvetix.tonglou.network.zone.ChangeZoneRequest;
import com.zenvetix.tonglou.network.zone.GetZoneRequest;
import com.zenvetix.tonglou.network.zone.ZoneResponse;
import com.zenvetix.tonglou.ui.LazyLoadingImageView;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;
import com.zenvetix.tonglou.util.SharePreferenceUtil;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * 注册流程是： 
 * 1. 输入电话号码，并获取验证码 。 
 * 2. 选择并填写验证码 ， 上传设备信息  。（自动登录也是上传设备信息） 
 *    -- 如果服务器已经存在该用户，则直接返回用户信息  ，假如昵称等。流程结束
 *    -- 如果服务器暂无该用户，则跟进下一步 3. 输入昵称
 *    -- 在服务器注册成功后，再从服务器获取临时的用户信息，主要是id号 。
 * 3. 输入昵称 
 * 4. 选择性别
 * 5. 上传头像
 * 6. 选择常住小区
 * 
 * 流程结束。
 * 
 */

public final class LoginManager {
	
	/**
	 * Values held in registerState and saved under "KEY_REGISTER_STATE"; init only derives one
	 * from ContextManager when no value was stored.
	 */
	public static int REGISTER_STATE_NONE = 0 ;
	public static int REGISTER_STATE_COMPLETED = 1  ;

	/**
	 * Created eagerly, but getInstance also runs init on first access and again after clear()
	 * resets the initialized flag.
	 */
	private static final LoginManager instance = new LoginManager();
	private boolean initialized = false ;
	private int registerState; 
	/**
	 * Profile being built during registration; it is set to null once sign-in or sign-up succeeds,
	 * after which the profile lives in ContextManager.
	 */
	private UserInfoBean user ;
	/**
	 * The three cached zones keep the full beans chosen during registration, because user stores
	 * only their ids, so that sign-up can pass them to ContextManager.
	 */
	private ZoneBean cachedZone ;
	private ZoneBean cachedHomeZone ;
	private ZoneBean cachedOfficeZone ;
	/**
	 * Time in milliseconds of the last successful check-in; 0 means the next checkin call is not
	 * throttled.
	 */
	private long lastCheckinTime ;
	// =============== public流程 ========================
	public static final LoginManager getInstance(){
		if(!instance.initialized)
			instance.init();
		return instance;
	}
	private void init(){
		initialized = true ;
		Context context = MainApplication.getInstance().getApplicationContext();
		// A missing or empty saved string leaves user null.
		String temp = FileUtil.loadString(context, "KEY_REGISTER_USER");
		if(temp != null && temp.length() > 0){ 
		    user = JsonUtil.fromJsonString(temp ,UserInfoBean.class  );
		    
		} 
		// -1 means nothing was stored, so state comes from ContextManager: a current user id of 42
		// gives REGISTER_STATE_COMPLETED, and 0 gives REGISTER_STATE_NONE.
		registerState = (int)SharePreferenceUtil.getLong(context, "KEY_REGISTER_STATE", - 1);
		if (-1 == registerState ){ 
			ContextManager.getInstance().init(context);
			registerState = ( ContextManager.getInstance().getCurrentUserId() > 0 )?REGISTER_STATE_COMPLETED :  REGISTER_STATE_NONE  ;
		}
		// Resumes an avatar upload that was left pending, for example by an earlier failed
		// attempt.
		checkUploadPhoto(context);
	}
	public void clear(){
		registerState = REGISTER_STATE_NONE ;
		// An empty bean rather than null, so save() writes it instead of deleting the file, and
		// the next init reloads this empty profile.
		user = new UserInfoBean();
		this.initialized = false ;
		this.save();
	} 
	/**
	 * A null user deletes the saved file, so a later init leaves user null.
	 */
	private void save(){
		Context context = MainApplication.getInstance().getApplicationContext();
		SharePreferenceUtil.putLong(context, "KEY_REGISTER_STATE", registerState);
		if(user == null){
			FileUtil.deleteFile(context, "KEY_REGISTER_USER");
		}else 
		    FileUtil.save(context, "KEY_REGISTER_USER", user);
	}
	
		
	/**
	 * Returns without sending if no photo id is pending or no local bytes exist for it.
	 */
	private  void checkUploadPhoto(final Context context){
		final String photoId = SharePreferenceUtil.getString(context.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING");
		if( photoId == null || photoId.length() <= 0) return ;
		byte[] bytes = LocalMediaFileUtil.loadBytes( context , photoId);
		if( bytes == null ||  bytes.length <= 0 ) return ;
		 
		NetworkTask.execute(new UploadPhotoRequest(context, photoId,   bytes), new  IActionListener() {

			@Override
			public void actionFinished( HttpRequest request,
					HttpResponse response) {
				// Any failure leaves the pending key set, so the upload is retried on the next
				// init or setUserPhoto.
				if(!response.isStatusOK()) return ;
				SimpleResponse r = new SimpleResponse( response);
				if(!r.isSuccess()) return ;
				 
				// 成功上传 ，
				 
				if(user == null){
				  // With no registration profile the user is already signed in, so the server
				  // profile is pointed at the new photo, and the key is cleared only after that
				  // succeeds; during registration the id travels with sign-up instead.
				  ContextManager.getInstance().modifyPhotoName(context, photoId, new INetworkDataListener<Void>() {

					@Override
					public void actionFinish(boolean success, Void t,
							HttpResponse response) {
						if(success)
							SharePreferenceUtil.putString(context.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING", null);
						
					}
				});
				                
				}else
					SharePreferenceUtil.putString(context.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING", null);
			}
		});
			
	}
	/**
	 * Resolves the id through getPhotoId, maps it to the local media path and loads a bitmap
	 * scaled to size; returns null when there is no id.
	 */
	public Bitmap getLocalUserPhoto(Context context, int size) {
		String photoId = this.getPhotoId(context);
		if(photoId == null || photoId.length() <= 0) return null;
		String filePath = LocalMediaFileUtil.getMediaFilePath(context,
				photoId);
		return FileUtil.loadScaledBitmap(filePath, size);
	}

	public void preparePhotoImageView(LazyLoadingImageView v) {
		preparePhotoImageView(v, true);
	}
	
	/**
	 * Priority order: the pending-upload id, then the registration profile's photo, then
	 * ContextManager's current user; only null falls through, so a stored empty string is returned
	 * as is.
	 */
	private String getPhotoId(Context context){
		String photoId = SharePreferenceUtil.getString(context.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING");
		if(photoId == null){
			if(user != null){
				photoId = user.getPhoto() ;
			}else if(ContextManager.getInstance().getCurrentUser() != null){
				photoId = ContextManager.getInstance().getCurrentUser().getPhoto() ;
			}
		}
		return photoId ;
	}

	/**
	 * Rounding is set before loading; without a usable photo id the default avatar is shown.
	 */
	public void preparePhotoImageView(LazyLoadingImageView v, boolean isRoundImage) {
		v.setIsRoundImageView( isRoundImage);
		
		String photoId = getPhotoId(v.getContext().getApplicationContext() );
		if (photoId != null && photoId.length() > 0)
			ViewUtil.prepareLazyLoadingImageView(v,photoId,
					R.drawable.default_avatar);
		else
			v.setImageResource(R.drawable.default_avatar);
	}
	
	public boolean isLoginSuccess(){
		return ContextManager.getInstance().getCurrentUser() != null && ContextManager.getInstance().getCurrentUser().getUserId() != 0;
	}

	/**
	 * Launch login acitivity , input phone number with verify code.
	 * 
	 * @param context
	 */
	public void startLogin(Activity context) {
		// Empties ContextManager first so the phone-number screen starts with no current user.
		ContextManager.getInstance().clear();
		context.startActivity( new Intent( context ,LoginInputPhoneNumAcitivity.class ));
	}

	public void startRegisterNickName(Activity context) { 
		Intent intent = new Intent( context , LoginInputNickNameActivity.class) ;
		// CLEAR_TOP finishes any activities above an existing nickname screen in the task and
		// brings that screen to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	public void startRegisterSex( Activity context ) {
		context.startActivity(new Intent( context , LoginSelectSexActivity.class));
	}
	public void startRegisterPhoto(Activity context) {
		context.startActivity(new Intent(context ,LoginSelectAvatarAcitivity.class));
	}
	public void startRegisterZone(Activity context) {
		FlowUtil.startSelectHomeAndOfficeZone(context);
	}


	// ================================ Regist ============================================
	public void setUserNickName(Context context, String name ){
		// Each of these setters does nothing while user is null, which is the case after a
		// successful sign-in.
		if(user != null)
			user.setNickName( name );
	}
	public void setUserSex(Context context, int sex ){
		if(user != null)
		user.setSex( sex );
	}
	public void setUserZone(Context context, ZoneBean zone ){
		if(user != null && zone != null ){
			user.setZoneId( zone.getZoneId()  );
			user.setZoneName( zone.getName() );
			// Kept so sign-up can give ContextManager the whole zone, name included, not only its
			// id.
			cachedZone = zone ;
		}
	}
	public void setUserHomeZone(Context context, ZoneBean zone ){
		if(user != null && zone != null ){
			user.setHomeZoneId( zone.getZoneId()  );
			cachedHomeZone = zone ;
		}
	}
	public void setUserOfficeZone(Context context, ZoneBean zone ){
		if(user != null && zone != null ){
			user.setOfficeZoneId( zone.getZoneId()  );
			cachedOfficeZone = zone ;
		}
	}
	/**
	 * The id is stored as pending before the asynchronous upload starts, so a restart still
	 * retries it. lastCheckinTime is reset so the next checkin is not throttled. Returns photoId,
	 * or null if an exception was thrown.
	 */
	public String setUserPhoto(Context context, String photoId ){
		SharePreferenceUtil.putString(context.getApplicationContext(), "KEY_PHOTO_ID_ONLOADING", photoId);
		try {
	        if(user != null) 
		        user.setPhoto(photoId );   
	        lastCheckinTime = 0 ;
	        checkUploadPhoto(context);
	    } catch (Exception e) {
	    	photoId = null ;
	        e.printStackTrace();
	    }
		return photoId ;
	}
	/**
	 * Success needs a parsed bean whose isSuccess is true; the bean is still passed to the
	 * listener on failure.
	 */
	public void sendSmsVerifyCodeRequest(Context context, String phoneNumber , final INetworkDataListener<ResponseBean> listener){
		SendSmsVerifyCodeRequest req = new SendSmsVerifyCodeRequest(context, phoneNumber);
        NetworkTask.execute(req, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
            	if(listener != null){
            		SimpleResponse sr = new SimpleResponse(response);
            		ResponseBean simple = sr.getResponseBean();
            	    listener.actionFinish( simple != null && simple.isSuccess(), simple, response);
            	}
            }

        });
	}
	
	public void sendVoiceVerifyCodeRequest(Context context, String phoneNumber , final INetworkDataListener<ResponseBean> listener){
		SendVoiceVerifyCodeRequest req = new SendVoiceVerifyCodeRequest(context, phoneNumber);
        NetworkTask.execute(req, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {
            	if(listener != null){
            		SimpleResponse sr = new SimpleResponse(response);
            		ResponseBean simple = sr.getResponseBean();
            	    listener.actionFinish( simple != null && simple.isSuccess(), simple, response);
            	}
            }

        });
	}
	
	/**
	 * Sends the phone, the code and the server-side device id. There are three outcomes: nothing
	 * parsed, a successful login, or a reply treated as an unknown user, which starts a
	 * registration profile.
	 */
	public void sendSignInRequest( final Context context, final String phoneNumber, String verifyCode,  final INetworkDataListener<ResponseBean> listener ){
		SignInRequest req = new SignInRequest( context , phoneNumber , verifyCode , DeviceInfo.getInstance().getDeviceIdFromServer(context));
		NetworkTask.execute(req, new IActionListener() {

            @Override
            public void actionFinished(HttpRequest request, HttpResponse response) {                                  
            	SignInResponse sire = new SignInResponse(response);
            	UserInfoBean u = sire.getUser();
            	if(u == null ){
            		if(listener != null)
            			listener.actionFinish( false, null, response);
            		return ;
            	}
            	if(u.isSuccess()){
            		// The mobile comes from the entered number and is stored with the user.
            		u.setMobile(  phoneNumber );
        			// ContextManager is initialised before setUser, and store persists the result.
        			ContextManager.getInstance().init(context);
        			ContextManager.getInstance().setUser(u);
        			ContextManager.getInstance().store(context); 
        			LoginManager .this.user = null  ;
        			registerState = REGISTER_STATE_COMPLETED ; 
        			save();
        			if(listener != null)
        			   listener.actionFinish( true, u, response);
        		} else{   // user not found
        			// Keeps any fields already entered in an existing profile and only overwrites
        			// the mobile; state goes back to NONE.
        			if( user == null) 
        				user = new UserInfoBean();
        			user.setMobile( phoneNumber);
        			registerState = REGISTER_STATE_NONE ;  
        			save();
        			if(listener != null)
	         			listener.actionFinish( false, u, response);
        			
        		}
            }
            
        });
	}
	
	/**
	 * Fails at once with (false, null, null) when device info serialises to empty or no
	 * registration profile exists. The preceding save() persists the profile even in that case.
	 */
	public void sendSignUpRequest(final Context context,  final INetworkDataListener<ResponseBean> listener){
		String phone = null ; 
		String nickName = null; 
		String photos = null;
		String homeZone = null ; 
		String officeZone = null ; 
		String workZone = null ; 
		int sex = -1 ; 
		String deviceInfo = null ; 
		save();
		deviceInfo = JsonUtil.toJsonString( DeviceInfo.getInstance().getDeviceInfo(context));
		if(deviceInfo == null || deviceInfo.length() == 0 || user == null){
			if(listener != null)
				listener.actionFinish(false, null, null) ;
			return ;
		}
		phone = user.getMobile() ;
		nickName = user.getNickName() ;
		sex = user.getSex() ;
		workZone = user.getZoneId() ;
		homeZone = user.getHomeZoneId() ;
		// Cached zone beans override the ids stored on user when present.
		if(cachedHomeZone != null)
			homeZone = cachedHomeZone.getZoneId(); 
		officeZone = user.getOfficeZoneId() ;
		if(cachedOfficeZone != null)
			officeZone = cachedOfficeZone.getZoneId();
		photos = user.getPhoto() ;
		NetworkTask.execute(new SignUpRequest(context, phone , nickName , sex , photos , workZone , homeZone  , officeZone , deviceInfo  ), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response) {
				SignUpResponse sup = new SignUpResponse(response);
				final UserInfoBean userInfoBean = sup.getUser();
				// The parsed user is stored even when isSuccess is false; only isSuccess completes
				// registration and drops the pending profile.
				if( userInfoBean != null ){
					// 上传成功， 我们可以更新user info 的信息 。因为id， zoneid等现在已经被填入了
					ContextManager.getInstance().init(context);
					ContextManager.getInstance().setUser(userInfoBean);
					if(cachedZone != null)
						ContextManager.getInstance().setZone(cachedZone);
					if(cachedHomeZone != null)
						ContextManager.getInstance().setHomeZone(cachedHomeZone);
					if(cachedOfficeZone != null)
						ContextManager.getInstance().setOfficeZone(cachedOfficeZone);
					ContextManager.getInstance().store(context);
					if(userInfoBean.isSuccess()){
						LoginManager.this.user = null; 
						registerState = REGISTER_STATE_COMPLETED ;
						save();
					}
					
					
				}
				// The user is always reloaded from the server, whether or not sign-up parsed a
				// user.
				ContextManager.getInstance().reloadUserFromServer(context, new INetworkDataListener<Void>() {

					@Override
					public void actionFinish(boolean success, Void t,
							HttpResponse reloadResponse) {
						if(listener != null){
						   
							// success reflects the reload, not the sign-up; the bean passed is the
							// sign-up result and may be null.
							listener.actionFinish(success, userInfoBean, response);
						}
						
					}
				});
				
				
			}
		})  ;
	}  
	
	/**
	 * 空闲的昵称
	 * @param context
	 * @param nickName
	 * @param resultListener
	 */
	public void checkUniqueNickName(Context context, String nickName, final INetworkDataListener<Boolean> resultListener) {
		// With no listener no request is sent at all.
		if(resultListener == null ) return ;
		NetworkTask.execute(new CheckUniqueNameRequest(context, nickName), new IActionListener() {
			
			@Override 
			public void actionFinished(HttpRequest request, HttpResponse response) {
				// The success flag means HTTP status OK, while the Boolean payload is the server's
				// answer for the name.
				resultListener.actionFinish(response.getStatus() == HttpResponse.STATUS_OK, new SimpleResponse(response).isSuccess(), response);
			}
		});
	}
	
	public void checkin( final Activity context){
		// 30*60*1000 = 1,800,000 ms, so repeat calls within 30 minutes of the last successful
		// check-in do nothing; failures do not update the time, so the next call retries.
		if(System.currentTimeMillis() - lastCheckinTime < 30*60*1000 )  return ;
		NetworkTask.execute(new ZoneCheckinRequest( context ), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if(!response.isStatusOK()) return ;
				SimpleResponse r = new SimpleResponse(response);
				if( !r.isSuccess()) return ;
				lastCheckinTime = System.currentTimeMillis();
				ViewUtil.showToastScore(context,  r.getResponseBean() );
				
			} 
		});
	}

	// ================================= Regist End ============================================
	
	public void updateUser( final Context context , final INetworkDataListener<UserInfoBean> listener ){
		// Only a successful reply replaces and stores the current user; the listener gets the
		// parsed bean either way.
		NetworkTask.execute(new GetMyProfileRequest(context), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetMyProfileResponse gpr = new GetMyProfileResponse( response);
				UserInfoBean userInfoBean = gpr.getUserInfo();
			
				boolean success = (userInfoBean!=null && userInfoBean.isSuccess() ) ;
				if(success){
					
					ContextManager.getInstance().setUser(userInfoBean);
					ContextManager.getInstance().store(context);
				}
				if(listener != null)
					listener.actionFinish( success,userInfoBean  , response);
				
			}
		});
	}
       
 
	/**
	 * Stores nothing locally; with a null listener the request is still sent and its result
	 * ignored.
	 */
	public void addZone( final Context context , String name, String cityCode, String city , String province, String address ,  String county, final INetworkDataListener<ZoneBean> listener){
		 
		NetworkTask.execute(new AddZoneRequest(context ,name, cityCode, city , province, address , county  ), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				
				if(listener != null){
					ZoneResponse r = new ZoneResponse( response  );
					ZoneBean zone = r.getZone();
					boolean success = ( zone!=null && zone.isSuccess() );
					 
				    listener.actionFinish( success,  zone , response);
				}
			}
		});
	}


	/**
	 * Registration is needed when there is no current user, it has no zone id, or its id is 0.
	 */
	public boolean needRegist(Context context) {
		UserInfoBean user = ContextManager.getInstance().getCurrentUser() ;
		return user == null || user.getZoneId() == null || user.getUserId() == 0 ;
	}


	/**
	 * A local check only: the last change time saved by changeZone must be at least 30 days old,
	 * and a time that was never saved counts as 0, which allows a change.
	 */
	public ResponseBean canChangeZone(Context context) { 
		ResponseBean blank = new ResponseBean();
		 
		long lastChangeTime = SharePreferenceUtil.getLong(context, "KEY_LAST_CHANGE_ZONE_TIME", 0 );
		// The L keeps the product in long arithmetic: 30*24*60*60*1000 = 2,592,000,000, which
		// exceeds int's maximum of 2,147,483,647.
		if(System.currentTimeMillis() -lastChangeTime < 30L *24 *60 *60 *1000){
			blank.setStatus("0") ;
			blank.setErrorMessage(context.getString(R.string.change_zone_frequency_limit));
		}else{
			blank.setStatus("1" );
		}
			
		return blank;
	}


	public void changeZone(final  Context context,  ZoneBean zone, final INetworkDataListener<ResponseBean> listener) {
		// A null or empty zone id gets (false, null, null) without a request.
		if(zone == null  || zone.getZoneId() == null  || zone.getZoneId().length() == 0){
			if(listener != null )
				listener.actionFinish(false, null, null);
			return ;
		}
		// Requires a current user in ContextManager; choosing the zone already held reports
		// success with a status "1" bean and sends nothing.
		if(zone.getZoneId().equals( ContextManager.getInstance().getCurrentUser().getZoneId()) ){ 
			 
			if(listener != null){
		      ResponseBean blank = new ResponseBean();
		      blank.setStatus("1");
		      listener.actionFinish(true, blank, null);
			}
			return ;
			/* not do  if same zone， only return success */ 
		}
		NetworkTask.execute(new ChangeZoneRequest(context, zone.getZoneId()), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				ZoneResponse sr = new ZoneResponse(response);
				ZoneBean zone = sr.getZone();
				boolean ok = zone!=null && zone.isSuccess() ;
				if(ok){
					// The saved time is what canChangeZone measures its 30 days from.
					SharePreferenceUtil.putLong(context, "KEY_LAST_CHANGE_ZONE_TIME", System.currentTimeMillis() );
					ContextManager.getInstance().setZone(zone);
					ContextManager.getInstance().getCurrentUser().setZoneId( zone.getZoneId() );
					ContextManager.getInstance().getCurrentUser().setZoneName(  zone.getName() );
					ContextManager.getInstance().getCurrentUser().setZoneStatus("PENDING"  );   // fake pending 
					ContextManager.getInstance().store(context);
					
					// Certification state in CertManager is cleared after a successful zone
					// change.
					CertManager.getInstance().clear();
				}
				if(listener != null)
					listener.actionFinish(ok , zone, response);
				
			}
		});
	}


	/**
	 * Returns the cached zone with no request when it matches the user's zone id.
	 */
	public void fetchCurrentZone(final Context context, final INetworkDataListener<ZoneBean> listener) {
		UserInfoBean user = ContextManager.getInstance().getCurrentUser();
		ZoneBean z = ContextManager.getInstance().getZone();
		String zoneId = z == null?null:z.getZoneId() ;
		if (user == null || user.getZoneId() == null || user.getZoneId().length() <= 0 || user.getZoneId().equals(zoneId) ) {
			if(user != null && user.getZoneId() != null && user.getZoneId().length() != 0){
				if(listener != null)
					listener.actionFinish(z!=null, z, null);
				return ;
			} 
			// With no user or no zone id the stored zone is cleared, but the listener still
			// receives the zone read before clearing.
			ContextManager.getInstance().setZone(null);
			ContextManager.getInstance().store(context);
			if(listener != null)
				listener.actionFinish(  z!=null, z, null);
			return;
		}  
		 
		NetworkTask.execute(new GetZoneRequest( context, user.getZoneId() , 0), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				ZoneResponse sr = new ZoneResponse( response);
				ZoneBean zoneBean = sr.getZone();
				boolean b = zoneBean!=null && zoneBean.isSuccess() ;
				// Only a successful reply replaces and stores the cached zone.
				if(b){
				    ContextManager.getInstance().setZone(zoneBean);
				    ContextManager.getInstance().store( context );
				}
				if(listener != null)
					listener.actionFinish( b , zoneBean, response);
			}
		});
	}



	/**
	 * Only sends the logout and reports the server's success; no local state is cleared here.
	 */
	public void requestLogout( Context context , final INetworkDataListener<Void> result ) {
		  NetworkTask.execute(new LogoutRequest( context), new IActionListener() {
			
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SimpleResponse sr= new SimpleResponse( response);
				if(result != null)
					result.actionFinish(sr.isSuccess(), null, response);
			}
		});
	}
	

	
	
}
