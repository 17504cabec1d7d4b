/*
 * Caches user profiles, the blacklist and the frequent-contact list for the current zone, loading
 * them from files in initDelegate and saving them with store. fetchUsers serves cached profiles
 * and requests only the missing ids, or every id when forced, then caches the reply through
 * cacheUsers and cacheUser. The current user is read from and written to ContextManager instead of
 * the map. The blacklist and frequent-contact methods download the list first when it is null. The
 * add and remove methods change and save the local list only after the server reports success.
 * Frequent-contact fetches and changes also post NOTIFICATION_FREQUENT_CONTACTS_UPDATE, and clear
 * drops all three collections.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.UsersResponseBean;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.user.AddBlacklistRequest;
import com.zenvetix.tonglou.network.user.AddFrequentContactRequest;
import com.zenvetix.tonglou.network.user.GetBlacklistRequest;
import com.zenvetix.tonglou.network.user.GetBlacklistResponse;
import com.zenvetix.tonglou.network.user.GetFrequentContactRequest;
import com.zenvetix.tonglou.network.user.GetFrequentContactResponse;
import com.zenvetix.tonglou.network.user.GetUserProfilesRequest;
import com.zenvetix.tonglou.network.user.GetUserProfilesResponse;
import com.zenvetix.tonglou.network.user.RemoveBlacklistRequest;
import com.zenvetix.tonglou.network.user.RemoveFrequentContactRequest;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserManager extends AbstractManager {

	/**
	 * Created when the class loads; getInstance returns it unless it has been set to null.
	 */
	private static UserManager instance = new UserManager();
	/**
	 * cacheUser evicts only once the size already exceeds 2000. A map of 2000 therefore grows to
	 * 2001, and from then on each new user replaces the oldest one.
	 */
	private static final int MAX_USERS_COUNT = 2000;
	/**
	 * When built here with the default constructor, the map keeps insertion order, so its first
	 * entry is the oldest inserted user.
	 */
	private LinkedHashMap<Long, UserInfoBean> allUsers;
	/**
	 * Null means the list is not loaded yet; the query and add methods then fetch it from the
	 * server.
	 */
	private List<Long> blacklistUsers;
	private List<Long> frequentContacts;

	/**
	 * Returns the held list itself, so any change a caller makes alters the cache.
	 */
	public List<Long> getBlacklistUsers() {
		return blacklistUsers;
	}

	public List<Long> getFrequentContacts() {
		return frequentContacts;
	}

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	@Override
	protected void initDelegate(Context context) {
		// Without a zone nothing is loaded, and each field keeps its previous value, which may be
		// null.
		if (ContextManager.getInstance().getZone() == null) {
			return;
		}
		// 加载缓存的黑名单用户
		String blackUsersJson = FileUtil.loadString(context,
				"KEY_BLACKLIST_USERS");
		// When no file is found the field is left unchanged.
		if (blackUsersJson != null) {
			blacklistUsers = JsonUtil.fromJsonStringToList(blackUsersJson,
					Long.class);
		}

		String frequentContactsJson = FileUtil.loadString(context,
				"KEY_FREQUENT_USERS");
		if (frequentContactsJson != null) {
			frequentContacts = JsonUtil.fromJsonStringToList(
					frequentContactsJson, Long.class);
		}
		// 加载其他缓存的用户
		String allUsersJson = FileUtil.loadString(context,
				"KEY_ALL_USERS");
		if (allUsersJson != null) {
			allUsers = JsonUtil.fromJsonStringToLinkedHashMap(allUsersJson,
					Long.class, UserInfoBean.class);
		} else {
			// An empty map lets the cache methods add users without first creating it.
			allUsers = new LinkedHashMap<Long, UserInfoBean>();
		}

	}

	/**
	 * The blacklist and the frequent contacts are written only when loaded; the user map is passed
	 * to FileUtil.save as it is.
	 */
	public void store(Context context) {
		storeBlacklistUsers(context);
		storeFrequentContacts(context);
		storeAllUsers(context);
	}

	private void storeAllUsers(Context context) {
		LinkedHashMap<Long, UserInfoBean> map = allUsers;
		FileUtil.save(context, "KEY_ALL_USERS", map);
	}

	private void storeBlacklistUsers(Context context) {

		List<Long> blacklist = blacklistUsers;
		if (blacklist != null) {
			FileUtil.save(context, "KEY_BLACKLIST_USERS", blacklist);
		}
	}

	private void storeFrequentContacts(Context context) {
		List<Long> list = frequentContacts;
		if (list != null) {
			FileUtil.save(context, "KEY_FREQUENT_USERS", list);
		}
	}

	public UserInfoBean getCachedUser(long userId) {
		// The current user always comes from ContextManager, never from the map; this matches
		// cacheUsers, which sends that id there.
		if (userId == ContextManager.getInstance().getCurrentUserId()) {
			return ContextManager.getInstance().getCurrentUser();
		}
		return allUsers != null ? allUsers.get(userId) : null;
	}

	public void addCacheUsers(Collection<UserInfoBean> userList) {
		// Adds users without the size cap applied by cacheUser. Any exception, such as a null map
		// before loading or a null collection, ends the loop silently and keeps the users already
		// added.
		try {
			for (UserInfoBean user : userList) {
				allUsers.put(user.getUserId(), user);
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected boolean isMemoryReleased() {
		// True before initDelegate has built the map and after clear.
		return this.allUsers == null;
	}

	@Override
	public void clear() {
		this.allUsers = null;
		this.blacklistUsers = null;
		this.frequentContacts = null;
	}

	private void cacheUser(UserInfoBean toBeCachedUser) {

		if (allUsers == null) {
			allUsers = new LinkedHashMap<Long, UserInfoBean>();
		}

		// Only the single oldest entry is removed, so the size settles at MAX_USERS_COUNT + 1.
		if (allUsers.size() > MAX_USERS_COUNT) {
			// 删除第一个最旧的用户
			Iterator<Map.Entry<Long, UserInfoBean>> iterator = allUsers.entrySet().iterator();
			if (iterator.hasNext()) {
				Map.Entry<Long, UserInfoBean> entry = iterator.next();
				allUsers.remove(entry.getKey());
			}
		}

		// 把最新的用户存入缓存集
		allUsers.put(toBeCachedUser.getUserId(), toBeCachedUser);
	}

	private void cacheUsers(List<UserInfoBean> userInfos) {
		for (UserInfoBean toBeCachedUser : userInfos) {
			// Keeping the current user in ContextManager means getCachedUser returns the updated
			// profile.
			if (toBeCachedUser.getUserId() == ContextManager.getInstance()
					.getCurrentUserId()) {
				ContextManager.getInstance().setUser(toBeCachedUser);
			} else {
				cacheUser(toBeCachedUser);
			}
		}

	}

	public void fetchUser(Context context, final long userId,
			boolean isForceUpdate,
			final INetworkDataListener<UserInfoBean> networkDataListener) {
		// The listener is called without a null check, so callers must pass one. A successful
		// request that lacks this id is reported as a failure.
		ArrayList<Long> userIds = new ArrayList<Long>();
		userIds.add(userId);
		fetchUsers(context, userIds, isForceUpdate,
				new INetworkDataListener<Map<Long, UserInfoBean>>() {

					@Override
					public void actionFinish(boolean isSuccess,
							Map<Long, UserInfoBean> result,
							HttpResponse response) {
						if (isSuccess) {
							UserInfoBean user = result.get(userId);
							if (user == null) {
								networkDataListener.actionFinish(false, null,
										response);
							} else {
								networkDataListener.actionFinish(isSuccess,
										user, response);
							}
						} else {
							networkDataListener.actionFinish(false, null,
									response);
						}
					}
				});
	}

	public void fetchUsers(Context context, List<Long> userIds,
			boolean isForceUpdate,
			final INetworkDataListener<Map<Long, UserInfoBean>> networkDataListener) {

		final ArrayList<Long> idList = new ArrayList<Long>();
		final ArrayList<UserInfoBean> result = new ArrayList<UserInfoBean>();

		// A forced update ignores the cache and requests every id.
		if (isForceUpdate) {
			idList.addAll(userIds);
		} else {
			for (Long userId : userIds) {
				UserInfoBean cachedUser = getCachedUser(userId);
				if (cachedUser == null) {
					idList.add(userId);
				} else {
					result.add(cachedUser);
				}
			}
		}

		// When every id is cached, the listener is called at once with a null response and no
		// request is sent.
		if (idList.size() == 0) {
			if (networkDataListener != null) {
				Map<Long, UserInfoBean> userInfosMap = new HashMap<Long, UserInfoBean>();
				for (UserInfoBean toFetchUser : result) {
					userInfosMap.put(toFetchUser.getUserId(), toFetchUser);
				}
				networkDataListener.actionFinish(true, userInfosMap, null);
			}
			return;
		}

		// Only the ids missing from the cache (or all of them when forced) go to the server.
		GetUserProfilesRequest getUserProfilesRequest = new GetUserProfilesRequest(
				context, idList);
		NetworkTask.execute(getUserProfilesRequest, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetUserProfilesResponse getUserProfilesResponse = new GetUserProfilesResponse(
						response);
				List<UserInfoBean> userInfos = getUserProfilesResponse
						.getUserInfos();
				// A null profile list counts as a failure, and the cached hits collected in result
				// are not reported.
				if (userInfos == null) {
					if (networkDataListener != null) {
						networkDataListener.actionFinish(false, null, response);
					}
				} else {
					cacheUsers(userInfos);
					// Cached users come first and fetched users after them, so when an id appears
					// twice the fetched profile wins in the map.
					result.addAll(userInfos);
					if (networkDataListener != null) {
						Map<Long, UserInfoBean> userInfosMap = new HashMap<Long, UserInfoBean>();
						for (UserInfoBean toFetchUser : result) {
							userInfosMap.put(toFetchUser.getUserId(),
									toFetchUser);
						}
						networkDataListener.actionFinish(true, userInfosMap,
								response);
					}
				}
			}
		});
	}

	/**
	 * 查询黑名单用户
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryBlackUser(final Context context,
			final INetworkDataListener<List<Long>> listener) {

		// A loaded list is returned directly without a request; the server is asked only while the
		// list is null.
		if (blacklistUsers == null) {
			GetBlacklistRequest getBlacklistRequest = new GetBlacklistRequest(
					context);
			NetworkTask.execute(getBlacklistRequest, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					GetBlacklistResponse getBlacklistResponse = new GetBlacklistResponse(
							response);
					UsersResponseBean usersResponseBean = getBlacklistResponse
							.getUsersResponseBean();
					if (usersResponseBean != null
							&& usersResponseBean.getUserIds() != null) {
						// Replaces the local list with the server's and saves it before calling
						// the listener, which must not be null.
						blacklistUsers = usersResponseBean.getUserIds();
						storeBlacklistUsers(context);
						listener.actionFinish(true, blacklistUsers, null);
					} else {
						listener.actionFinish(false, null, response);
					}
				}
			});
		} else {
			listener.actionFinish(true, blacklistUsers, null);
		}

	}

	/**
	 * 添加黑名单用户
	 * 
	 * @param context
	 * @param userId
	 * @param listener
	 */
	public void addBlackUser(final Context context, final long userId,
			final INetworkDataListener<Void> listener) {

		// Loads the list first so there is one to append to after the add request succeeds.
		if (blacklistUsers == null) {
			GetBlacklistRequest getBlacklistRequest = new GetBlacklistRequest(
					context);
			NetworkTask.execute(getBlacklistRequest, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					GetBlacklistResponse getBlacklistResponse = new GetBlacklistResponse(
							response);
					UsersResponseBean usersResponseBean = getBlacklistResponse
							.getUsersResponseBean();
					if (usersResponseBean != null
							&& usersResponseBean.getUserIds() != null) {
						blacklistUsers = usersResponseBean.getUserIds();
						storeBlacklistUsers(context);
						AddBlacklistRequest request1 = new AddBlacklistRequest(
								context, userId);
						NetworkTask.execute(request1, new IActionListener() {

							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								SimpleResponse simpleResponse = new SimpleResponse(
										response);
								if (simpleResponse.isSuccess()) {
									// Prevents duplicate ids when the server already included this
									// user.
									if (!blacklistUsers.contains(userId)) {
										blacklistUsers.add(userId);
									}
									// The list is saved only after the server confirms the add.
									storeBlacklistUsers(context);
								}
								listener.actionFinish(
										simpleResponse.isSuccess(), null,
										response);
							}
						});
					} else {
						listener.actionFinish(false, null, response);
					}
				}
			});
		} else {
			AddBlacklistRequest request1 = new AddBlacklistRequest(context,
					userId);
			NetworkTask.execute(request1, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					SimpleResponse simpleResponse = new SimpleResponse(response);
					if (simpleResponse.isSuccess()) {
						if (!blacklistUsers.contains(userId)) {
							blacklistUsers.add(userId);
						}
						storeBlacklistUsers(context);
					}
					listener.actionFinish(simpleResponse.isSuccess(), null,
							response);
				}
			});
		}

	}

	/**
	 * 删除一个黑名单用户
	 * 
	 * @param context
	 * @param userId
	 * @param listener
	 */
	public void removeBlackUser(final Context context, final long userId,
			final INetworkDataListener<Void> listener) {
		// Unlike the add methods this does not load the list first; if it is null, only the server
		// entry is removed and nothing is saved.
		RemoveBlacklistRequest request = new RemoveBlacklistRequest(context,
				userId);
		NetworkTask.execute(request, new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					if (blacklistUsers != null) {
						// A long cannot narrow to int, so this calls remove(Object) and deletes
						// the matching id, not an index.
						blacklistUsers.remove(userId);
					}
					storeBlacklistUsers(context);
				}
				listener.actionFinish(simpleResponse.isSuccess(), null, response);
			}
		});
	}

	/**
	 * 查询常用联系人
	 * 
	 * @param context
	 * @param listener
	 */
	public void queryFrequentContacts(final Context context,
			final INetworkDataListener<List<Long>> listener) {

		// Same caching rule as queryBlackUser: the server is asked only while the list is null.
		if (frequentContacts == null) {
			GetFrequentContactRequest getFrequentContactRequest = new GetFrequentContactRequest(
					context);
			NetworkTask.execute(getFrequentContactRequest, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					GetFrequentContactResponse getFrequentContactResponse = new GetFrequentContactResponse(
							response);
					UsersResponseBean usersResponseBean = getFrequentContactResponse
							.getUsersResponseBean();
					if (usersResponseBean != null
							&& usersResponseBean.getUserIds() != null) {
						frequentContacts = usersResponseBean.getUserIds();
						storeFrequentContacts(context);
						// Here the listener is optional, unlike in the add and remove methods.
						if (listener != null) {
							listener.actionFinish(true, frequentContacts, null);
						}
						// Posted only after a successful fetch and after the listener has run.
						NotificationCenter
								.getInstance()
								.postNotification(
										"NOTIFICATION_FREQUENT_CONTACTS_UPDATE",
										null);
					} else {
						if (listener != null) {
							listener.actionFinish(false, null, response);
						}
					}

				}
			});
		} else {
			if (listener != null) {
				listener.actionFinish(true, frequentContacts, null);
			}
		}

	}

	/**
	 * 添加一个用户作为常用联系人
	 * 
	 * @param context
	 * @param userId
	 * @param listener
	 */
	public void addFrequentContact(final Context context, final long userId,
			final INetworkDataListener<Void> listener) {
		if (frequentContacts == null) {
			GetFrequentContactRequest getFrequentContactRequest = new GetFrequentContactRequest(
					context);
			NetworkTask.execute(getFrequentContactRequest, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					GetFrequentContactResponse getFrequentContactResponse = new GetFrequentContactResponse(
							response);
					UsersResponseBean usersResponseBean = getFrequentContactResponse
							.getUsersResponseBean();
					if (usersResponseBean != null
							&& usersResponseBean.getUserIds() != null) {
						frequentContacts = usersResponseBean.getUserIds();
						storeFrequentContacts(context);
						AddFrequentContactRequest request1 = new AddFrequentContactRequest(
								context, userId);
						NetworkTask.execute(request1, new IActionListener() {
							@Override
							public void actionFinished(HttpRequest request,
									HttpResponse response) {
								SimpleResponse simpleResponse = new SimpleResponse(
										response);
								if (simpleResponse.isSuccess()) {
									if (!frequentContacts.contains(userId)) {
										frequentContacts.add(userId);
									}
									storeFrequentContacts(context);
								}
								listener.actionFinish(
										simpleResponse.isSuccess(), null,
										response);
								// On this path the notification is posted after every add reply,
								// whether or not it succeeded.
								NotificationCenter
										.getInstance()
										.postNotification(
												"NOTIFICATION_FREQUENT_CONTACTS_UPDATE",
												null);
							}
						});
					} else {
						listener.actionFinish(false, null, response);
					}

				}
			});
		} else {
			AddFrequentContactRequest request1 = new AddFrequentContactRequest(
					context, userId);
			NetworkTask.execute(request1, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest request,
						HttpResponse response) {
					SimpleResponse simpleResponse = new SimpleResponse(response);
					if (simpleResponse.isSuccess()) {
						if (!frequentContacts.contains(userId)) {
							frequentContacts.add(userId);
						}
						storeFrequentContacts(context);
					}
					listener.actionFinish(simpleResponse.isSuccess(), null,
							response);
					// On this path the notification is posted only when the add succeeded.
					if (simpleResponse.isSuccess()) {
						NotificationCenter
								.getInstance()
								.postNotification(
										"NOTIFICATION_FREQUENT_CONTACTS_UPDATE",
										null);

					}
				}
			});
		}

	}

	/**
	 * 删除一个常用联系人
	 * 
	 * @param context
	 * @param userId
	 * @param listener
	 */
	public void removeFrequentContact(final Context context, final long userId,
			final INetworkDataListener<Void> listener) {
		RemoveFrequentContactRequest request = new RemoveFrequentContactRequest(
				context, userId);
		NetworkTask.execute(request, new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request,
					HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (simpleResponse.isSuccess()) {
					if (frequentContacts != null) {
						// As in removeBlackUser, the long is boxed and removed by value, not by
						// index.
						frequentContacts.remove(userId);
					}
					storeFrequentContacts(context);
				}
				listener.actionFinish(simpleResponse.isSuccess(), null, response);
				if (simpleResponse.isSuccess()) {
					NotificationCenter.getInstance().postNotification(
							"NOTIFICATION_FREQUENT_CONTACTS_UPDATE", null);

				}
			}
		});
	}

	/**
	 * 判断用户类型是否为GREEN_HONEY
	 * 
	 * @param userInfo
	 * @return true or false
	 */
	public boolean isGreenHoney(UserInfoBean userInfo) {
		if (userInfo == null)
			return false;
		// Putting the constant first makes a null type return false instead of throwing.
		return "GREEN_HONEY".equals(userInfo.getType());
	}

}
