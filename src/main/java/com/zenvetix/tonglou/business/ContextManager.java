/*
 * Holds the signed-in session in one process-wide instance: the current user, the session token,
 * the current zone, the home and office zones, and a foreground flag. At startup initDelegate
 * loads these from files under the keys below, and store writes them back. Server callbacks that
 * change the user update the in-memory copy first and then call store, so the disk follows memory.
 * The reload methods need a non-null user and chain profile and zone requests. Each edit method
 * sends one request, patches the matching user field only on a success reply, persists, and then
 * reports to an optional listener.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.util.Log;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.AccountBean;
import com.zenvetix.tonglou.bean.AlipayInfo;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.ResponseBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.ZoneBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.account.GetAccountSummaryRequest;
import com.zenvetix.tonglou.network.account.GetAccountSummaryResponse;
import com.zenvetix.tonglou.network.account.GetAlipayInfoRequest;
import com.zenvetix.tonglou.network.account.GetAlipayInfoResponse;
import com.zenvetix.tonglou.network.user.ChangePhoneRequest;
import com.zenvetix.tonglou.network.user.GetMyProfileRequest;
import com.zenvetix.tonglou.network.user.GetMyProfileResponse;
import com.zenvetix.tonglou.network.user.ModifyNickNameRequest;
import com.zenvetix.tonglou.network.user.ModifyPhoneRequest;
import com.zenvetix.tonglou.network.user.ModifyPhotoNameRequest;
import com.zenvetix.tonglou.network.user.ModifyPlateRequest;
import com.zenvetix.tonglou.network.user.ModifyProfileBatchRequest;
import com.zenvetix.tonglou.network.user.ModifySexRequest;
import com.zenvetix.tonglou.network.user.RemoveAlipayInfoRequest;
import com.zenvetix.tonglou.network.user.UpdateAlipayInfoRequest;
import com.zenvetix.tonglou.network.zone.GetZoneRequest;
import com.zenvetix.tonglou.network.zone.ZoneResponse;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.cache.SimpleCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextManager extends AbstractManager {
	
	/**
	 * Keys under which FileUtil saves and loads each record; initDelegate reads the same keys that
	 * store writes, except the user character key, which is used with SimpleCache instead.
	 */
	private static final String KEY_HOME_ZONE = "KEY_HOME_ZONE";
	
	private static final String KEY_SSO_TOKEN = "KEY_SSO_TOKEN";
	
	private static final String KEY_CURRENT_USER = "KEY_CURRENT_USER";
	
	private static final String KEY_OFFICE_ZONE = "KEY_OFFICE_ZONE";
	
	private static final String KEY_CURRENT_ZONE = "KEY_CURRENT_ZONE";
	
	private static final String KEY_USER_CHARACTER = "KEY_USER_CHARACTER";
	
	/**
	 * Role values for setUserCharater; the chosen string is also sent to the server as
	 * carpoolUserType.
	 */
	public static final String USER_CHARACTER_DRIVER = "DRIVER";
	
	public static final String USER_CHARACTER_PASSENGER = "PASSENGER";
	
	
	/**
	 * Current zone, read from disk at start or replaced by reloadZoneFromServer; the current-zone
	 * placemark getters read it.
	 */
	private ZoneBean zone;
	
	private UserInfoBean user;
	
	/**
	 * Fetched only when the user's home zone id differs from this cached zone's id; clear leaves
	 * it in place and isMemoryReleased ignores it.
	 */
	private ZoneBean homeZone;
	
	private ZoneBean officeZone;
	
	/**
	 * Session token; setUser copies it from a user carrying a non-empty token and sets it to null
	 * when the user is cleared.
	 */
	private String ssoToken;

	/**
	 * Kept in memory only; store does not write it, so it starts false in each new process.
	 */
	private boolean isRunningForground;
	
	

	private static ContextManager manager;
	
	static {
		// The static block creates the single instance when the class loads, so getInstance
		// normally returns it without building another.
		manager = new ContextManager();
	}
	
	private ContextManager() {
	}
	
	/**
	 * A token held as the literal text null counts as no token, so callers get a real null in that
	 * case.
	 */
	public String getSsoToken() {
		if ("null".equals(ssoToken)) {
			return null;
		}
		return ssoToken;
	}

	public static ContextManager getInstance() {
		if (manager == null) {
			manager = new ContextManager();
		}
		return manager;
	}
	
	/**
	 * Loads the user, then the token, then the zones from disk; the user and zone steps leave
	 * their fields untouched when nothing was saved.
	 */
	@Override
	protected void initDelegate(Context context) {
		initUser(context);
		initSsoToken(context);
		initZone(context);
	}

	private void initUser(Context context) {
		String userStr = FileUtil.loadString(context, KEY_CURRENT_USER);
		if (userStr != null) {
			user = JsonUtil.fromJsonString(userStr, UserInfoBean.class);
		}
	}
	
	private void initSsoToken(Context context) {
		// Unlike the user and zone loaders, this assigns the loaded value directly with no null
		// check.
		ssoToken = FileUtil.loadString(context, KEY_SSO_TOKEN);
	}
	
	private void initZone(Context context) {
		String zoneStr = FileUtil.loadString(context, KEY_CURRENT_ZONE);
		if (zoneStr != null) {
			zone = JsonUtil.fromJsonString(zoneStr, ZoneBean.class);
		}
		
		String homeZoneStr = FileUtil.loadString(context, KEY_HOME_ZONE);
		if (homeZoneStr != null) {
			homeZone = JsonUtil.fromJsonString(homeZoneStr, ZoneBean.class);
		}
		
		String officeZoneStr = FileUtil.loadString(context, KEY_OFFICE_ZONE);
		if (officeZoneStr != null) {
			officeZone = JsonUtil.fromJsonString(officeZoneStr, ZoneBean.class);
		}
		
	}
	
	/**
	 * Each of token, user and zone is saved when set and its file deleted when null, so a later
	 * init does not bring back stale data. Home and office zones are saved as they are, null
	 * included, with no delete branch.
	 */
	public void store(Context context) {
		
		
		if (ssoToken != null) {
			FileUtil.save(context, KEY_SSO_TOKEN, ssoToken);
		} else {
			FileUtil.deleteFile(context, KEY_SSO_TOKEN);
		}
		
		if (user != null) {
			FileUtil.save(context, KEY_CURRENT_USER, user);
		} else {
			FileUtil.deleteFile(context, KEY_CURRENT_USER);
		}
		
		if (zone != null) {
			FileUtil.save(context, KEY_CURRENT_ZONE, zone);
		} else {
			FileUtil.deleteFile(context, KEY_CURRENT_ZONE);
		}
		
		FileUtil.save(context, KEY_HOME_ZONE, homeZone);
		
		FileUtil.save(context, KEY_OFFICE_ZONE, officeZone);
		
	}
	

	/**
	 * Returns 0 when no user is set.
	 */
	public long getCurrentUserId() {
		return (user == null) ? 0 : user.getUserId();
	}
	
	/**
	 * The zone id comes from the user record, not from the zone field, so it is null whenever no
	 * user is set.
	 */
	public String getCurrentZoneId() {
		return (getCurrentUser() == null) ? null : getCurrentUser().getZoneId();
	}
	
	public UserInfoBean getCurrentUser() {
		return user;
	}
	
	/**
	 * The token sync follows the user: a user with a non-empty token overwrites ssoToken, a user
	 * with a null or empty token keeps the old one, and a null user clears it. The change
	 * notification is posted on every call, even when the same object is passed in again.
	 */
	public void setUser(UserInfoBean user) {
		if (this.user != user) {
			this.user = user;
		}
		
		if (user != null) {
			String ssoToken = user.getSsoToken();
			if (ssoToken != null && ssoToken.length() > 0) {
				this.ssoToken = ssoToken;
				this.user.setSsoToken(ssoToken);
			}
		} else {
			this.ssoToken = null;
		}
		
		NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
		
	}
	
	public ZoneBean getZone() {
		return zone;
	}
	
	public void setZone(ZoneBean zone) {
		this.zone = zone;
	}
	
	public ZoneBean getHomeZone() {
		return homeZone;
	}

	public void setHomeZone(ZoneBean homeZone) {
		this.homeZone = homeZone;
	}

	public ZoneBean getOfficeZone() {
		return officeZone;
	}

	public void setOfficeZone(ZoneBean officeZone) {
		this.officeZone = officeZone;
	}

	/**
	 * A role saved locally through setUserCharater wins. Only when none is cached does this fall
	 * back to the user's carpoolUserType, and with neither it returns null.
	 */
	public String getUserCharater() {
		String userCharater =  SimpleCache.getInstance().getString(KEY_USER_CHARACTER);
		
		if (userCharater == null && user != null) {
			userCharater = user.getCarpoolUserType();
		}
		return userCharater;
	}
	
	/**
	 * Saves the role locally first, then sends it as carpoolUserType through modifyProfiles with
	 * the application context and no listener, so the caller never learns whether the server
	 * accepted it.
	 */
	public void setUserCharater(String userCharater) {
		SimpleCache.getInstance().putString(KEY_USER_CHARACTER, userCharater);
		SimpleCache.getInstance().saveAsync();
		
		HashMap<String, String> s = new HashMap<String, String>();
		s.put("carpoolUserType", userCharater);
		
		modifyProfiles(MainApplication.getInstance(), s, null);
		
	}
	
	/**
	 * True only when both the Alipay name and the account have text beyond whitespace; for
	 * example, a name of three spaces gives false.
	 */
	public boolean isCurrentUserHasAlipayCount() {
		if (user != null && user.getAlipayName() != null && user.getAlipayName().trim().length() != 0
								&& user.getAlipayAccount() != null && user.getAlipayAccount().trim().length() > 0) {
			return true;
		}
		
		return false;
	}
	

	/**
	 * Runs the profile reload and, only if that succeeds, the zone reload. The final callback
	 * passes on the zone reload's success flag but the profile response, not the zone one. With no
	 * user, the listener gets false at once and no request is sent.
	 */
	public void reloadContextFromServer(final Context context,
			final INetworkDataListener<Void> dataListener) {
		
		if (user == null) {
			if (dataListener != null) {
				dataListener.actionFinish(false, null, null);
			}
		} else {

			reloadUserFromServer(context, new INetworkDataListener<Void>() {

				@Override
				public void actionFinish(boolean success, Void result,
						final HttpResponse response) {
					if (success) {
						reloadZoneFromServer(context, new INetworkDataListener<Void>() {

							@Override
							public void actionFinish(boolean success,
									Void result, HttpResponse rep) {
								if (dataListener != null) {
									dataListener.actionFinish(success, null, response);
								}
								
							}
							
							
						});
					} else {
						if (dataListener != null) {
							dataListener.actionFinish(false, null, response);
						}
					}
				}
			});
			
		}
	}

	/**
	 * On a reply that holds a user record, setUser replaces the whole in-memory user and store
	 * persists it. Success means a user record could be parsed. With no current user, the listener
	 * gets false and nothing is sent.
	 */
	public void reloadUserFromServer(final Context context,
			final INetworkDataListener<Void> dataListener) {
		
		if (user == null) {
			if (dataListener != null) {
				dataListener.actionFinish(false, null, null);
			}
		} else {

			NetworkTask.execute(
					new GetMyProfileRequest(context),
						new IActionListener() {
							
							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								
								GetMyProfileResponse userInfoResponse = new GetMyProfileResponse(response);
								
								UserInfoBean userInfo = userInfoResponse.getUserInfo();
								
								Log.i("reloadUserFromServer", "GetMyProfileResponse");
								if (userInfo != null) {
									String banStatus = userInfo.getBanStatus();
									String driverStatus = userInfo.getDriverStatus();
									Log.i("reloadUserFromServer", "setUser - banStatus: " + banStatus + " driverStatus: " + driverStatus);
									setUser(userInfo);
									store(context);
								}
								
								if (dataListener != null) {
									dataListener.actionFinish(userInfo != null, null, response);
								}
								
							}
						});
		}
	}

	/**
	 * Sends up to three independent requests: the current zone every time, and the home and office
	 * zones only when needed. The listener reflects only the current-zone request. The home and
	 * office replies may arrive later and are kept in memory without a store call here.
	 */
	public void reloadZoneFromServer(final Context context,
			final INetworkDataListener<Void> dataListener) {
		
		if (user == null) {
			if (dataListener != null) {
				dataListener.actionFinish(false, null, null);
			}
		} else {
			String zoneId = getCurrentZoneId();
			// The zone id is taken from the user record and passed on as is, even when it is null.
			GetZoneRequest req = new GetZoneRequest(context, zoneId, 0);
			
			NetworkTask.execute(req, new IActionListener() {
				
				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					ZoneResponse zoneResponse = new ZoneResponse(response);
					
					if (zoneResponse.getZone() != null) {
						ContextManager.getInstance().setZone(zoneResponse.getZone());
						ContextManager.getInstance().store(context);
					}
					
					if (dataListener != null) {
						dataListener.actionFinish(zoneResponse.getZone() != null, null, response);
					}
					
				}
			});
			
			// Example: a user home id A with a cached homeZone id A skips the request, while a
			// cached id B or no cached zone triggers one; a null home id on the user never does.
			if (user.getHomeZoneId() != null && (homeZone == null || homeZone.getZoneId() == null || !homeZone.getZoneId().equals(user.getHomeZoneId()))) {
				NetworkTask.execute(new GetZoneRequest(context, user.getHomeZoneId(), 0), new IActionListener() {
					
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						ZoneResponse zoneResponse = new ZoneResponse(response);
						
						if (zoneResponse.getZone() != null) {
							ContextManager.getInstance().homeZone = zoneResponse.getZone();
						}
						
					}
				});
			}
			
			// Same test as for the home zone, applied to the office zone id.
			if (user.getOfficeZoneId() != null && (officeZone == null || officeZone.getZoneId() == null || !officeZone.getZoneId().equals(user.getOfficeZoneId()))) {
				NetworkTask.execute(new GetZoneRequest(context, user.getOfficeZoneId(), 0), new IActionListener() {
					
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						ZoneResponse zoneResponse = new ZoneResponse(response);
						
						if (zoneResponse.getZone() != null) {
							ContextManager.getInstance().officeZone = zoneResponse.getZone();
						}
						
					}
				});
			}
		}
	}
	
	/**
	 * Reports released when any one of token, user or current zone is missing; the home and office
	 * zones and the role are not checked.
	 */
	@Override
	public boolean isMemoryReleased() {
		return ssoToken == null || user == null || zone == null;
	}
	
	/**
	 * Drops only the three fields that isMemoryReleased checks. Nothing is written here, so a
	 * later store call deletes their files.
	 */
	@Override
	public void clear() {
		user = null;
		zone = null;
		ssoToken = null;
		
	}
	
	/**
	 * Only on a success reply does this set sex on the user held at reply time, save and post the
	 * user-changed notification. The listener gets the success flag either way.
	 */
	public  void modifySex(final Context context, final int sex,
			final INetworkDataListener<Void> listener) {
		ModifySexRequest req = new ModifySexRequest(context, sex);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					user.setSex(sex);
					
					ContextManager.getInstance().store(context);
					NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
				}
				
				if (listener != null) {
					listener.actionFinish(simpleResponse.isSuccess(), null, response);
				}
			}
		});
	}
	
	/**
	 * Same flow as modifySex, for the plate number.
	 */
	public void modifyPlate(final Context context, final String plate,
			final INetworkDataListener<Void> listener) {
		ModifyPlateRequest req = new ModifyPlateRequest(context, plate);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					user.setPlate(plate);
					
					ContextManager.getInstance().store(context);
					NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
				}
				
				if (listener != null) {
					listener.actionFinish(simpleResponse.isSuccess(), null, response);
				}
			}
		});
	}

	/**
	 * Same flow as modifySex, for the nickname.
	 */
	public void modifyNickName(final Context context, final String nickName,
			final INetworkDataListener<Void> listener) {
		ModifyNickNameRequest req = new ModifyNickNameRequest(context, nickName);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					user.setNickName(nickName);
					
					ContextManager.getInstance().store(context);
					NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
				}
				
				if (listener != null) {
					listener.actionFinish(simpleResponse.isSuccess(), null, response);
				}
			}
		});
	}

	/**
	 * Two requests in sequence, and ModifyPhoneRequest is sent only after ChangePhoneRequest comes
	 * back OK. When the second succeeds, the mobile number is patched and saved, then the profile
	 * is reloaded. Only after that reload finishes, whatever its result, does the listener get the
	 * second request and its response.
	 */
	public void modifyMobile(final Context context, final String phoneString,
			final INetworkActionListener<HttpRequest, SimpleResponse> nwListener) {
		ChangePhoneRequest req = new ChangePhoneRequest(context, phoneString);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(final HttpRequest request,
					HttpResponse response) {
				
				// This step checks only the HTTP status, while the second step checks the parsed
				// success flag.
				if (response.isStatusOK()) {
					ModifyPhoneRequest modifyReq = new ModifyPhoneRequest(context, phoneString);
					NetworkTask.execute(modifyReq, new IActionListener() {
						
						@Override
						public void actionFinished(final HttpRequest request,
								HttpResponse response) {
							final SimpleResponse simpleResponse = new SimpleResponse(response);
							if (simpleResponse.isSuccess()) {
								
								user.setMobile(phoneString);
								
								ContextManager.getInstance().store(context);
								// The reload pulls the full server profile, so fields the server
								// derived from the new number replace the local patch.
								ContextManager.getInstance().reloadUserFromServer(context, new INetworkDataListener<Void>() {

									@Override
									public void actionFinish(boolean success,
											Void result, HttpResponse rep) {
										if (nwListener != null) {
											nwListener.actionFinish(request, simpleResponse);
										}
										
										
										NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
									}
									
								});
								
							} else {
								if (nwListener != null) {
									nwListener.actionFinish(request, simpleResponse);
								}
							}
						}
					});
				}  else {
					// A failed first step is reported with the first request and a SimpleResponse
					// built from its reply.
					if (nwListener != null) {
						nwListener.actionFinish(request, new SimpleResponse(response));
					}
					
				}
				
			}
		});
	}


	/**
	 * Same flow as modifySex, for the photo name.
	 */
	public void modifyPhotoName(final Context context, final String photo,
			final INetworkDataListener<Void> listener) {
		ModifyPhotoNameRequest req = new ModifyPhotoNameRequest(context, photo);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					user.setPhoto(photo);
					ContextManager.getInstance().store(context);
					NotificationCenter.getInstance().postNotification("NOTIFICATION_CURRENT_USER_CHANGED", null);
				}
				
				if (listener != null) {
					listener.actionFinish(simpleResponse.isSuccess(), null, response);
				}
			}
		});
	}


	/**
	 * On success, merges the sent pairs into the cached user. It turns the user into JSON,
	 * overwrites each sent key and parses the result back, then hands it to setUser, which
	 * notifies, and to store. For example, sending carpoolUserType DRIVER changes that one key and
	 * keeps the others.
	 */
	public  void modifyProfiles(final Context context,
			final Map<String, String> properties,
			final INetworkDataListener<Void> listener) {
		ModifyProfileBatchRequest req = new ModifyProfileBatchRequest(context, properties);
		NetworkTask.execute(req, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					final HttpResponse response) {
				final SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					try {
						JSONObject jsonObject = new JSONObject(JsonUtil.toJsonString(ContextManager.getInstance().getCurrentUser()));
						
						for (Map.Entry<String, String> entry : properties.entrySet()) {
							jsonObject.put(entry.getKey(), entry.getValue());
						}
						
						// Parsing builds a new object, so setUser sees a different instance and
						// replaces the cached user.
						UserInfoBean user = JsonUtil.fromJsonString(jsonObject.toString(), UserInfoBean.class);
						ContextManager.getInstance().setUser(user);
						ContextManager.getInstance().store(context);
						
						if (listener != null) {
							listener.actionFinish(simpleResponse.isSuccess(), null, response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						// If the JSON merge throws, this falls back to a full profile reload and
						// then reports the original success flag together with the reload's
						// response.
						ContextManager.getInstance().reloadUserFromServer(context, new INetworkDataListener<Void>() {

							@Override
							public void actionFinish(boolean success,
									Void result, HttpResponse rep) {
								if (listener != null) {
									listener.actionFinish(simpleResponse.isSuccess(), null, rep);
								}
							}
							
						});
						
					}
					
				} else {
					
					if (listener != null) {
						listener.actionFinish(simpleResponse.isSuccess(), null, response);
					}
				}
			}
		});
	}

	/**
	 * On success, writes the new name and account onto the current user and saves them, so
	 * isCurrentUserHasAlipayCount turns true for non-blank values. No user-changed notification is
	 * posted. The listener receives the parsed SimpleResponse as its result.
	 */
	public void requestUpdateAlipayInfo(final Context context, final String alipayName, final String alipayAccount, final INetworkDataListener<SimpleResponse> result) {
		NetworkTask.execute(new UpdateAlipayInfoRequest(context, alipayName, alipayAccount), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				
				SimpleResponse responseBean = new SimpleResponse(response);
				
				if (responseBean.isSuccess()) {
					getCurrentUser().setAlipayName(alipayName);
					getCurrentUser().setAlipayAccount(alipayAccount);
					
					ContextManager.getInstance().store(context);
				}
				
				if (result != null) {
					result.actionFinish(responseBean.isSuccess(), responseBean, response);
				}
				
			}
			
		});
	}
	
	
	/**
	 * On success, clears both Alipay fields, which makes isCurrentUserHasAlipayCount return false,
	 * and saves. The listener gets the response bean parsed from the reply.
	 */
	public void requestUnbindAlipayInfo(final Context context, final INetworkDataListener<ResponseBean> listener) {
		NetworkTask.execute(new RemoveAlipayInfoRequest(context), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					
					ContextManager.getInstance().getCurrentUser().setAlipayName(null);
					ContextManager.getInstance().getCurrentUser().setAlipayAccount(null);

					
					ContextManager.getInstance().store(context);
				}
				
				if (listener != null) {
					listener.actionFinish(simpleResponse.isSuccess(), simpleResponse.getResponseBean(), response);
				}

			}
			
		});
	}
	
	/**
	 * Fetch only: nothing is cached or stored. Success means an account could be parsed from the
	 * reply.
	 */
	public void requestAccountSummary(final Context context, final INetworkDataListener<AccountBean> result) {
		GetAccountSummaryRequest request = new GetAccountSummaryRequest(context);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				
				GetAccountSummaryResponse getAccountResponse = new GetAccountSummaryResponse(response);
				AccountBean account = getAccountResponse.getAccount();
				if (result != null) {
					result.actionFinish(account != null, account, response);
				}
				
			}
			
		});
	}
	
	/**
	 * The reply is parsed only when a listener is given. Success needs both a parsed object and
	 * that object's own success flag.
	 */
	public void requestAlipayInfo(final Context context, final INetworkDataListener<AlipayInfo> result) {
		NetworkTask.execute(new GetAlipayInfoRequest(context), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				if (result != null) {
					GetAlipayInfoResponse alipayInfoResponse = new GetAlipayInfoResponse(response);
					AlipayInfo alipayInfo = alipayInfoResponse.getAlipayInfo();
					
					result.actionFinish(alipayInfo != null && alipayInfo.isSuccess(), alipayInfo, response);
				}
			}
		});
	}

	public boolean isRunningForground() {
		return isRunningForground;
	}

	public void setRunningForground(boolean isRunningForground) {
		this.isRunningForground = isRunningForground;
	}
	
	
	/**
	 * Copies the current zone into a new placemark, using the zone name as both address and name;
	 * returns null when there is no zone.
	 */
	public PlacemarkBean getCurrentZonePlacemark() {
		PlacemarkBean placeBean = new PlacemarkBean();
		ZoneBean zone = getZone();
		if (zone != null) {
			placeBean.setLat(zone.getLat());
			placeBean.setLon(zone.getLon());
			placeBean.setAddress(zone.getName());
			placeBean.setName(zone.getName());
			placeBean.setCity(zone.getCity());
			placeBean.setProvince(zone.getProvince());
			placeBean.setCounty(zone.getCounty());
			placeBean.setAdcode(zone.getAdcode());
			
		} else {
			placeBean = null;
		}
		
		return placeBean;
	}
	
	/**
	 * Like getCurrentZonePlacemark, but the address is the full city name, and a zone without a
	 * city also gives null.
	 */
	public PlacemarkBean getCurrentZoneCityPlacemark() {
		PlacemarkBean placeBean = new PlacemarkBean();
		ZoneBean zone = getZone();
		if (zone != null && zone.getCity() != null) {
			placeBean.setLat(zone.getLat());
			placeBean.setLon(zone.getLon());
			placeBean.setAddress(zone.getFullCityName());
			placeBean.setName(zone.getName());
			placeBean.setCity(zone.getCity());
			placeBean.setProvince(zone.getProvince());
			placeBean.setCounty(zone.getCounty());
			placeBean.setAdcode(zone.getAdcode());
		} else {
			placeBean = null;
		}
		
		return placeBean;
	}
	
	/**
	 * Same mapping as getCurrentZoneCityPlacemark, for the home zone; gives null when that zone or
	 * its city is missing.
	 */
	public PlacemarkBean getHomeZoneAddress() {
		
		PlacemarkBean placeBean = new PlacemarkBean();
		ZoneBean zone = homeZone;
		if (zone != null && zone.getCity() != null) {
			placeBean.setLat(zone.getLat());
			placeBean.setLon(zone.getLon());
			placeBean.setAddress(zone.getFullCityName());
			placeBean.setName(zone.getName());
			placeBean.setCity(zone.getCity());
			placeBean.setProvince(zone.getProvince());
			placeBean.setCounty(zone.getCounty());
			placeBean.setAdcode(zone.getAdcode());
		} else {
			placeBean = null;
		}
		
		return placeBean;
	}
	
	/**
	 * Same mapping as getCurrentZoneCityPlacemark, for the office zone; gives null when that zone
	 * or its city is missing.
	 */
	public PlacemarkBean getOfficeZoneAddress() {
		PlacemarkBean placeBean = new PlacemarkBean();
		ZoneBean zone = officeZone;
		if (zone != null && zone.getCity() != null) {
			placeBean.setLat(zone.getLat());
			placeBean.setLon(zone.getLon());
			placeBean.setAddress(zone.getFullCityName());
			placeBean.setName(zone.getName());
			placeBean.setCity(zone.getCity());
			placeBean.setProvince(zone.getProvince());
			placeBean.setCounty(zone.getCounty());
			placeBean.setAdcode(zone.getAdcode());
		} else {
			placeBean = null;
		}
		
		return placeBean;
	}
	
}
