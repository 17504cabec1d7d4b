/*
 * Client-side coordinator for carpool demands, orders, payments, ratings and vouchers, exposed as
 * one shared instance. Most public methods build a request and hand it to NetworkTask with a
 * listener. The listener turns the HttpResponse into a bean, list or map and reports through an
 * INetworkDataListener, often after a second step: prefetching the users named in the results
 * through UserManager, or refreshing the order through queryOrder. Orders loaded by queryOrder and
 * the order-list queries go into an in-memory cache. The counterparts of ongoing orders are
 * appended to two recent-user lists that FileUtil persists, along with the last chosen home and
 * office addresses. initDelegate restores that state and starts the ongoing-order queries, and
 * clear empties the lists again. Static helpers compare demands and placemarks, convert and
 * reverse demands, offers and orders, and read the string codes for order and comment states.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zenvetix.tonglou.app.MainApplication;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.CarpoolDemandBean;
import com.zenvetix.tonglou.bean.CarpoolOfferBean;
import com.zenvetix.tonglou.bean.CarpoolOrderBean;
import com.zenvetix.tonglou.bean.CarpoolOrderCommentBean;
import com.zenvetix.tonglou.bean.CarpoolUserRoutesCount;
import com.zenvetix.tonglou.bean.DriverProfileBean;
import com.zenvetix.tonglou.bean.PlacemarkBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.bean.VoucherBean;
import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.location.LocationManager;
import com.zenvetix.tonglou.module.config.SystemConfigManager;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleListResponse;
import com.zenvetix.tonglou.network.SimpleMapResponse;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.account.PayOrderByCashRequest;
import com.zenvetix.tonglou.network.account.PayOrderRequest;
import com.zenvetix.tonglou.network.account.PrePayOrderRequest;
import com.zenvetix.tonglou.network.account.QueryVoucherHistoryRequest;
import com.zenvetix.tonglou.network.account.QueryVoucherHistoryResponse;
import com.zenvetix.tonglou.network.account.QueryVoucherRequest;
import com.zenvetix.tonglou.network.account.QueryVoucherResponse;
import com.zenvetix.tonglou.network.carpool.AddCarpoolCommentRequest;
import com.zenvetix.tonglou.network.carpool.AddCarpoolDemandRequest;
import com.zenvetix.tonglou.network.carpool.AddCarpoolDemandResponse;
import com.zenvetix.tonglou.network.carpool.AddCarpoolDemandsRequest;
import com.zenvetix.tonglou.network.carpool.AddCarpoolDemandsResponse;
import com.zenvetix.tonglou.network.carpool.AddCouponCodeRequest;
import com.zenvetix.tonglou.network.carpool.AddOrderRequest;
import com.zenvetix.tonglou.network.carpool.AddOrderResponse;
import com.zenvetix.tonglou.network.carpool.CancelDemandRequest;
import com.zenvetix.tonglou.network.carpool.CancelOrderRequest;
import com.zenvetix.tonglou.network.carpool.CheckDemandCostRequest;
import com.zenvetix.tonglou.network.carpool.ConfirmOrderRequest;
import com.zenvetix.tonglou.network.carpool.EditConfigRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolDemandsRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolMatchedDemandIdsRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolOrderByIdRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolOrderByIdResponse;
import com.zenvetix.tonglou.network.carpool.GetCarpoolOrderCommentsRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolOrderCommentsResponse;
import com.zenvetix.tonglou.network.carpool.GetCarpoolUserRoutesCountRequest;
import com.zenvetix.tonglou.network.carpool.GetCarpoolUserRoutesCountResponse;
import com.zenvetix.tonglou.network.carpool.GetDemandLeftTimeRequest;
import com.zenvetix.tonglou.network.carpool.GetDemandRequest;
import com.zenvetix.tonglou.network.carpool.GetDemandResponse;
import com.zenvetix.tonglou.network.carpool.GetDemandsRequest;
import com.zenvetix.tonglou.network.carpool.GetDriverProfileRequest;
import com.zenvetix.tonglou.network.carpool.GetDriverProfileResponse;
import com.zenvetix.tonglou.network.carpool.GetNearbyDemandIdsRequest;
import com.zenvetix.tonglou.network.carpool.GetOffRequest;
import com.zenvetix.tonglou.network.carpool.GetOnRequest;
import com.zenvetix.tonglou.network.carpool.GetOrderHistoryRequest;
import com.zenvetix.tonglou.network.carpool.GetOrderLeftTimeRequest;
import com.zenvetix.tonglou.network.carpool.HideOrderRequest;
import com.zenvetix.tonglou.network.carpool.NearbyPassengerRequest;
import com.zenvetix.tonglou.network.carpool.NearbyPassengerResponse;
import com.zenvetix.tonglou.network.carpool.RemindOrderRequest;
import com.zenvetix.tonglou.util.DataUtil;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * initDelegate, isMemoryReleased and clear override hooks declared by AbstractManager; every other
 * instance method is reached through getInstance.
 */
public class CarpoolManager extends AbstractManager {
	private static final String TAG = "CarpoolManager";
	/**
	 * Created eagerly when the class loads, so getInstance builds a new one only if this field has
	 * become null.
	 */
	private static CarpoolManager manager = new CarpoolManager();
	/**
	 * Passenger ids of the current user's orders as driver, each paired with that order's leave
	 * time. Entries are only ever appended, so one user can appear many times; the recency getters
	 * collapse the repeats. FileUtil stores the list under
	 * KEY_CARPOOL_USER_OF_RECENT_ORDER_AS_DRIVER, and initDelegate reads it back with JsonUtil.
	 */
	private List<OrderRelatedUser> usersOfRecentOrdersAsDriver = new ArrayList<OrderRelatedUser>();
	/**
	 * Driver ids of the current user's orders as passenger, paired with leave times, kept and
	 * persisted the same way as the driver-side list under its own key.
	 */
	private List<OrderRelatedUser> usersOfRecentOrdersAsPassenger = new ArrayList<OrderRelatedUser>();
	/**
	 * Home and office placemarks last chosen in createDemand. Null means no saved choice, and the
	 * public getters then fall back to the zone addresses held by ContextManager;
	 * requestEditConfig resets both to null.
	 */
	private PlacemarkBean userLastSelectHomeZoneAddress;
	private PlacemarkBean userLastSelectOfficeZoneAddress;

	/**
	 * Latest known copy of each order, keyed by order id and filled by queryOrder and the four
	 * order-list queries. ConcurrentHashMap rejects null keys and values, which is one reason the
	 * list loops wrap each put in a try block. clear leaves this map as it is.
	 */
	private Map<Long, CarpoolOrderBean> lastestOrderCache = new ConcurrentHashMap<Long, CarpoolOrderBean>();
	/**
	 * Driver profiles keyed by user id. Once a profile is stored here, queryDriverProfile answers
	 * from it without a request, and no shown code removes an entry.
	 */
	private Map<Long, DriverProfileBean> driverProfilesCache = new ConcurrentHashMap<Long, DriverProfileBean>();

	/**
	 * Set true at the start of initDelegate and back to false by clear; isMemoryReleased reports
	 * its negation.
	 */
	private boolean isInited = false;

	/**
	 * Returns the shared instance; callers need no context here, since initialisation happens
	 * through initDelegate.
	 */
	public static CarpoolManager getInstance() {
		if (manager == null) {
			manager = new CarpoolManager();
		}
		return manager;
	}

	/**
	 * Marks the manager initialised first, then restores the recent-user lists and the last chosen
	 * addresses from storage. Finally it fires both ongoing-order queries with null listeners,
	 * purely for their side effects: they refill lastestOrderCache, append current counterparts to
	 * the recent-user lists and save them.
	 */
	@Override
	protected void initDelegate(final Context context) {
		isInited = true;

		// A list is replaced only when JsonUtil returns a non-null list, so a missing or
		// unparsable entry leaves the in-memory list as it was rather than emptying it.
		List<OrderRelatedUser> userIds = JsonUtil.fromJsonStringToList(FileUtil.loadString(context, "KEY_CARPOOL_USER_OF_RECENT_ORDER_AS_DRIVER"),
				OrderRelatedUser.class);
		if (userIds != null) {
			usersOfRecentOrdersAsDriver.clear();
			usersOfRecentOrdersAsDriver.addAll(userIds);
		}

		userIds = JsonUtil.fromJsonStringToList(FileUtil.loadString(context, "KEY_CARPOOL_USER_OF_RECENT_ORDER_AS_PASSENGER"),
				OrderRelatedUser.class);
		if (userIds != null) {
			usersOfRecentOrdersAsPassenger.clear();
			usersOfRecentOrdersAsPassenger.addAll(userIds);
		}

		loadUserLastSelecthomeAndOfficeAddress(context);

		{
			// Both queries take the current user id from ContextManager, so they reflect whoever
			// is logged in at this moment. Because they append to lists just restored from
			// storage, the same user and leave time can be stored again on each start; the getters
			// deduplicate by user id.
			queryCurrentUserOrderAsDriverOnGoing(context, null);
			queryCurrentUserOrderAsPassengerOnGoing(context, null);
		}
	}

	/**
	 * Called after every change to the two address fields, so that
	 * loadUserLastSelecthomeAndOfficeAddress can restore them after a restart.
	 */
	private void saveUserLastSelectHomeAndOfficeAddress(final Context context) {
		FileUtil.save(context, "KEY_LAST_SELECT_HOME_ADDRESS", userLastSelectHomeZoneAddress);
		FileUtil.save(context, "KEY_LAST_SELECT_OFFICE_ADDRESS", userLastSelectOfficeZoneAddress);
	}

	/**
	 * Writes both recent-user lists together. The order queries call it once after their loops and
	 * clear calls it after emptying the lists; the public add methods don't, so anyone else
	 * appending must save afterwards.
	 */
	private void saveUsersOfRecentOrders(final Context context) {
		FileUtil.save(context, "KEY_CARPOOL_USER_OF_RECENT_ORDER_AS_DRIVER", usersOfRecentOrdersAsDriver);
		FileUtil.save(context, "KEY_CARPOOL_USER_OF_RECENT_ORDER_AS_PASSENGER", usersOfRecentOrdersAsPassenger);
	}

	/**
	 * Either address stays null when JsonUtil returns null for its key, which is exactly the state
	 * the public getters treat as a fallback to ContextManager's zones.
	 */
	private void loadUserLastSelecthomeAndOfficeAddress(final Context context) {
		userLastSelectHomeZoneAddress = JsonUtil.fromJsonString(FileUtil.loadString(context, "KEY_LAST_SELECT_HOME_ADDRESS"), PlacemarkBean.class);
		userLastSelectOfficeZoneAddress = JsonUtil.fromJsonString(FileUtil.loadString(context, "KEY_LAST_SELECT_OFFICE_ADDRESS"), PlacemarkBean.class);
	}

	/**
	 * Appends one entry without looking for an existing one for the same user and without saving.
	 * relateTime is what the recency getters sort on; the driver order query passes the order's
	 * leave time here.
	 */
	public void addUserIdsOfRecentOrdersAsDriver(long userId, long relateTime) {
		try {
			OrderRelatedUser orderRelateUser = new OrderRelatedUser();
			orderRelateUser.setUserId(userId);
			orderRelateUser.setTime(relateTime);
			usersOfRecentOrdersAsDriver.add(orderRelateUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the driver variant but for the passenger-side list; the passenger order query passes
	 * each order's driver id and leave time.
	 */
	public void addUserIdsOfRecentOrdersAsPassenger(long userId, long relateTime) {
		try {
			OrderRelatedUser orderRelateUser = new OrderRelatedUser();
			orderRelateUser.setUserId(userId);
			orderRelateUser.setTime(relateTime);
			usersOfRecentOrdersAsPassenger.add(orderRelateUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success follows the HTTP status alone, not a body success flag, and the parsed demand list
	 * is handed on whatever that status was, so a caller may get a list together with false.
	 */
	public void queryAroundDemand(Context context, double lat, double lon,
			final INetworkDataListener<List<CarpoolDemandBean>> result) {
		NetworkTask.execute(new NearbyPassengerRequest(context, lat, lon),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						NearbyPassengerResponse nearbyPassengerResponse = new NearbyPassengerResponse(response);
						if (result != null) {
							result.actionFinish(response.isStatusOK(),
									nearbyPassengerResponse.getCarpoolDemands(),
									response);
						}
					}
				});
	}

	/**
	 * Creates on the server only the demands that have no id yet, in one batch request, and
	 * reports the created ones followed by those that already existed.
	 */
	public void requestAddDemand(final Context context, List<CarpoolDemandBean> demands,
			final INetworkDataListener<List<CarpoolDemandBean>> result) {
		// Null or empty input fails at once with null data and a null response, and no request is
		// sent.
		if (demands == null || demands.size() == 0) {
			if (result != null) {
				result.actionFinish(false, null, null);
			}
			return;
		}

		final List<CarpoolDemandBean> newDemandsCache = new ArrayList<CarpoolDemandBean>();
		final List<CarpoolDemandBean> existDemandsCache = new ArrayList<CarpoolDemandBean>();
		// A null id marks a demand as not yet created; a demand with an id is passed through to
		// the result unchanged.
		for (CarpoolDemandBean demand : demands) {
			if (demand.getDemandId() == null) {
				newDemandsCache.add(demand);
			} else {
				existDemandsCache.add(demand);
			}
		}

		// When every demand already has an id nothing is sent, and success is reported with the
		// existing demands and a null response.
		if (newDemandsCache.size() == 0) {
			if (result != null) {
				result.actionFinish(true, existDemandsCache, null);
			}
			return;
		}

		NetworkTask.execute(new AddCarpoolDemandsRequest(context, newDemandsCache), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				AddCarpoolDemandsResponse addCarpoolDemandResponse = new AddCarpoolDemandsResponse(response);
				List<CarpoolDemandBean> newDemands = addCarpoolDemandResponse.getDemands();
				// Both notifications fire only when the server returned a demand list; a failed
				// call posts nothing.
				if (newDemands != null) {
					NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_DEMAND_UPDATE",
							null);

					NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_CREATE_DEMAND",
							null);

				}

				if (result != null) {
					// The result list is existDemandsCache itself, with the created demands
					// inserted at the front. Example: three demands where only the second has id 7
					// send two; if the server returns N1 and N2 the caller gets [N1, N2, demand
					// 7]. On failure the caller still gets the existing demands, with success
					// false.
					List<CarpoolDemandBean> resultDemands = existDemandsCache;
					if (newDemands != null) {
						resultDemands.addAll(0, newDemands);
					}
					result.actionFinish(newDemands != null ? true : false, resultDemands, response);
				}
			}
		});
	}

	/**
	 * For a WORK demand the start is recorded as home and the end as office; a HOME demand swaps
	 * them, so both directions update the same pair. Any other type leaves the saved addresses
	 * alone. The caller's bean has its id cleared before sending, so the request always asks for a
	 * new demand.
	 */
	public void createDemand(final Context context, CarpoolDemandBean demand,
			final INetworkDataListener<CarpoolDemandBean> result) {
		if ("WORK".equals(demand.getType())) {
			userLastSelectHomeZoneAddress = demand.getFromAddress();
			userLastSelectOfficeZoneAddress = demand.getToAddress();
			saveUserLastSelectHomeAndOfficeAddress(context);
		} else if ("HOME".equals(demand.getType())) {
			userLastSelectHomeZoneAddress = demand.getToAddress();
			userLastSelectOfficeZoneAddress = demand.getFromAddress();
			saveUserLastSelectHomeAndOfficeAddress(context);
		}
		demand.setDemandId(null);

		NetworkTask.execute(new AddCarpoolDemandRequest(context, demand),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						Log.i(TAG, "Response" + response);
						AddCarpoolDemandResponse addCarpoolDemandResponse = new AddCarpoolDemandResponse(response);
						CarpoolDemandBean demand = addCarpoolDemandResponse.getDemand();

						// Counts as success only when a demand came back and its own isSuccess
						// flag holds; the creation notification uses the same test.
						if (demand != null && demand.isSuccess()) {
							NotificationCenter.getInstance().postNotification("NOTIFICATION_CARPOOL_CREATE_DEMAND",
									null);
						}

						if (result != null) {
							result.actionFinish(
									(demand != null && demand.isSuccess()),
									demand, response);
						}
					}
				});
	}

	/**
	 * Treats distance as metres and formats kilometres with one decimal; for example 2500 gives
	 * 约2.5公里.
	 */
	public String getCostRulePrompt(float distance, float taxiCost) {
		float tDistance = distance / 1000;
		return String.format("约%.1f公里", tDistance);
	}

	/**
	 * The result map is handed on only when the body reports success, otherwise null; its keys
	 * come from the server and aren't read here.
	 */
	public void queryDemandCost(Context context,
			CarpoolDemandBean carpoolDemandBean,
			final INetworkDataListener<Map<String, String>> result) {
		NetworkTask.execute(new CheckDemandCostRequest(context, carpoolDemandBean),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleMapResponse simpleMapResponse = new SimpleMapResponse(response);
						if (result != null) {
							result.actionFinish(simpleMapResponse.isSuccess(),
									simpleMapResponse.isSuccess() ? simpleMapResponse.getResponseBean().getResultMap() : null, response);
						}
					}

				});
	}

	/**
	 * On success the users who own the returned demands are fetched before the caller is told, so
	 * UserManager has them when the list arrives; the lookup's own success flag is ignored.
	 */
	public void queryDemands(final Context context, long userId,
			final INetworkDataListener<List<CarpoolDemandBean>> result) {
		NetworkTask.execute(new GetCarpoolDemandsRequest(context, userId),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						final SimpleListResponse<CarpoolDemandBean> simpleListResponse = new SimpleListResponse<CarpoolDemandBean>(response,
								CarpoolDemandBean.class);
						if (simpleListResponse.isSuccess()) {
							CarpoolManager.fetchUsersInDemands(context, simpleListResponse.getResponseBean().getResultList(),
									new INetworkDataListener<Map<Long, UserInfoBean>>() {

										@Override
										public void actionFinish(boolean success,
												Map<Long, UserInfoBean> data, HttpResponse response) {
											// The response passed here is the user lookup's,
											// because the listener parameter shadows the outer
											// one; when the demand list is empty,
											// fetchUsersInDemands reports a null response.
											if (result != null) {
												result.actionFinish(
														simpleListResponse.isSuccess(),
														simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList()
																: null, response);
											}
										}
									});
						} else {
							// No user lookup runs on failure, and the conditional always yields
							// null data here.
							if (result != null) {
                                result.actionFinish(simpleListResponse.isSuccess(),
                                        simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList()
                                                : null, response);
							}
						}
					}
				});
	}

	/**
	 * Success means a demand bean was parsed; its own isSuccess flag isn't checked, unlike
	 * createDemand.
	 */
	public void queryDemandByDemandId(Context context, long demandId, final INetworkDataListener<CarpoolDemandBean> result) {
		NetworkTask.execute(new GetDemandRequest(context, demandId),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						GetDemandResponse getDemandResponse = new GetDemandResponse(response);
						if (result != null) {
							result.actionFinish(getDemandResponse.getDemand() != null, getDemandResponse.getDemand(), response);
						}
					}
				});
	}

	/**
	 * Requests the current user's orders as passenger in the open states PENDING, DEAL and
	 * CLOSE_NO_COMMENT, with no paging. The user id goes in the third argument of
	 * GetOrderHistoryRequest here, and in the second for the driver queries.
	 */
	public void queryCurrentUserOrderAsPassengerOnGoing(final Context context,
			final INetworkDataListener<List<CarpoolOrderBean>> result) {
		final long userId = ContextManager.getInstance().getCurrentUserId();
		List<String> orderStates = Arrays.asList("PENDING", "DEAL", "CLOSE_NO_COMMENT");
		NetworkTask.execute(new GetOrderHistoryRequest(context, null, Long.valueOf(userId),
						orderStates, null, null),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleListResponse<CarpoolOrderBean> simpleListResponse = new SimpleListResponse<CarpoolOrderBean>(response,
								CarpoolOrderBean.class);
						if (simpleListResponse.isSuccess()) {
							final List<CarpoolOrderBean> orders = simpleListResponse.getResponseBean().getResultList();
							if (orders != null && orders.size() > 0) {

								// Each order is cached by id and its driver recorded as a recent
								// counterpart with the order's leave time. An exception for one
								// order, such as a null id rejected by ConcurrentHashMap, is
								// swallowed, so the remaining orders are still processed.
								for (final CarpoolOrderBean order : orders) {
									try {
										lastestOrderCache.put(order.getOrderId(),order);
										addUserIdsOfRecentOrdersAsPassenger(order.getDriverId(), order.getLeaveTime());
									} catch (Exception e) {

									}
								}
								// Saved once after the loop instead of once per order.
								saveUsersOfRecentOrders(context);

								// Users in the orders are prefetched before reporting. The caller
								// always gets true and the orders, whatever the lookup returned,
								// together with the lookup's response.
								fetchUsersInOrders(context, orders,
										new INetworkDataListener<Map<Long, UserInfoBean>>() {

											@Override
											public void actionFinish(boolean success,
													Map<Long, UserInfoBean> data, HttpResponse response) {
												if (result != null) {
													result.actionFinish(true, orders, response);
												}
											}
										});
							} else {
								// A null or empty list is reported as success with a fresh empty
								// list, so callers never get null on success.
								if (result != null) {
									result.actionFinish(true, new ArrayList<CarpoolOrderBean>(), response);
								}
							}
						} else {
							if (result != null) {
								// A failed query gives null data and false; no cache or list is
								// touched.
								result.actionFinish(false, null, response);
							}
						}
					}
				});
	}

	/**
	 * Closed orders in states CLOSE_COMMENT and CANCEL, paged by lastOrderId and count, which go
	 * to the server unchanged and may be null. Unlike the ongoing query, it caches orders but
	 * records no recent counterparts and saves nothing.
	 */
	public void queryCurrentUserOrderAsPassengerHistory(final Context context,
			Long lastOrderId, Long count, final INetworkDataListener<List<CarpoolOrderBean>> result) {
		final long userId = ContextManager.getInstance().getCurrentUserId();
		List<String> orderStates = Arrays.asList("CLOSE_COMMENT", "CANCEL");
		NetworkTask.execute(new GetOrderHistoryRequest(context, null, Long.valueOf(userId),
						orderStates, lastOrderId, count),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleListResponse<CarpoolOrderBean> simpleListResponse = new SimpleListResponse<CarpoolOrderBean>(response,
								CarpoolOrderBean.class);
						if (simpleListResponse.isSuccess()) {
							final List<CarpoolOrderBean> orders = simpleListResponse.getResponseBean().getResultList();
							if (orders != null && orders.size() > 0) {

								// Per-order exceptions are swallowed here for the same reason as
								// in the ongoing query.
								for (final CarpoolOrderBean order : orders) {
									try {
										lastestOrderCache.put(order.getOrderId(),order);
									} catch (Exception e) {

									}
								}

								fetchUsersInOrders(context, orders,
										new INetworkDataListener<Map<Long, UserInfoBean>>() {

											@Override
											public void actionFinish(boolean success,
													Map<Long, UserInfoBean> data, HttpResponse response) {
												if (result != null) {
													result.actionFinish(true, orders, response);
												}
											}
										});
							} else {
								if (result != null) {
									result.actionFinish(true, new ArrayList<CarpoolOrderBean>(), response);
								}
							}
						} else {
							if (result != null) {
								result.actionFinish(false, null, response);
							}
						}
					}
				});
	}

	/**
	 * Same flow as the passenger ongoing query, but filters on the current user as driver and
	 * records each order's passenger as the recent counterpart.
	 */
	public void queryCurrentUserOrderAsDriverOnGoing(final Context context,
			final INetworkDataListener<List<CarpoolOrderBean>> result) {
		final long userId = ContextManager.getInstance().getCurrentUserId();
		List<String> orderStates = Arrays.asList("PENDING", "DEAL", "CLOSE_NO_COMMENT");
		NetworkTask.execute(new GetOrderHistoryRequest(context, Long.valueOf(userId), null,
						orderStates, null, null),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleListResponse<CarpoolOrderBean> simpleListResponse = new SimpleListResponse<CarpoolOrderBean>(response,
								CarpoolOrderBean.class);
						if (simpleListResponse.isSuccess()) {
							final List<CarpoolOrderBean> orders = simpleListResponse.getResponseBean().getResultList();
							if (orders != null && orders.size() > 0) {

								for (final CarpoolOrderBean order : orders) {
									try {
										lastestOrderCache.put(order.getOrderId(),order);
										addUserIdsOfRecentOrdersAsDriver(order.getPassengerId(), order.getLeaveTime());
									} catch (Exception e) {

									}
								}
								saveUsersOfRecentOrders(context);

								fetchUsersInOrders(context, orders,
										new INetworkDataListener<Map<Long, UserInfoBean>>() {

											@Override
											public void actionFinish(boolean success,
													Map<Long, UserInfoBean> data, HttpResponse response) {
												if (result != null) {
													result.actionFinish(true, orders, response);
												}
											}
										});
							} else {
								if (result != null) {
									result.actionFinish(true, new ArrayList<CarpoolOrderBean>(), response);
								}
							}
						} else {
							if (result != null) {
								result.actionFinish(false, null, response);
							}
						}
					}
				});
	}

	/**
	 * Driver-side history, paged the same way as the passenger history; caches orders and
	 * prefetches their users, with no recent-counterpart tracking.
	 */
	public void queryCurrentUserOrderAsDriverHistory(final Context context, Long lastOrderId,
			Long count, final INetworkDataListener<List<CarpoolOrderBean>> result) {
		final long userId = ContextManager.getInstance().getCurrentUserId();
		List<String> orderStates = Arrays.asList("CLOSE_COMMENT", "CANCEL");
		NetworkTask.execute(new GetOrderHistoryRequest(context, Long.valueOf(userId), null,
						orderStates, lastOrderId, count),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleListResponse<CarpoolOrderBean> simpleListResponse = new SimpleListResponse<CarpoolOrderBean>(response,
								CarpoolOrderBean.class);
						if (simpleListResponse.isSuccess()) {
							final List<CarpoolOrderBean> orders = simpleListResponse.getResponseBean().getResultList();
							if (orders != null && orders.size() > 0) {

								for (final CarpoolOrderBean order : orders) {
									try {
										lastestOrderCache.put(order.getOrderId(), order);
									} catch (Exception e) {

									}
								}

								fetchUsersInOrders(context, orders,
										new INetworkDataListener<Map<Long, UserInfoBean>>() {

											@Override
											public void actionFinish(boolean success,
													Map<Long, UserInfoBean> data, HttpResponse response) {
												if (result != null) {
													result.actionFinish(true, orders, response);
												}
											}
										});

							} else {
								if (result != null) {
									result.actionFinish(true, new ArrayList<CarpoolOrderBean>(), response);
								}
							}
						} else {
							if (result != null) {
								result.actionFinish(false, null, response);
							}
						}
					}
				});
	}

	/**
	 * A null id list fails without a request, while an empty list is still sent. userType is
	 * passed through as given, and nothing is removed from lastestOrderCache.
	 */
	public void requestDeleteCurrentUserOrdersInHistory(Context context, List<Long> orderIds,
			String userType, final INetworkDataListener<Void> result) {
		if (orderIds == null) {
			if (result != null) {
				result.actionFinish(false, null, null);
			}
		} else {
			NetworkTask.execute(new HideOrderRequest(context, orderIds, userType),
					new IActionListener() {
						@Override
						public void actionFinished(HttpRequest request,
								HttpResponse response) {
							SimpleResponse simpleResponse = new SimpleResponse(response);
							if (result != null) {
								result.actionFinish(simpleResponse.isSuccess(), null, response);
							}
						}
					});
		}
	}

	/**
	 * Caching needs both a non-null order and its isSuccess flag, but the caller is told success
	 * whenever any order was parsed. Cancel, accept, both pay methods and rating call this
	 * afterwards to refresh their local bean.
	 */
	public void queryOrder(Context context, final long orderId,
			final INetworkDataListener<CarpoolOrderBean> result) {
		NetworkTask.execute(new GetCarpoolOrderByIdRequest(context, orderId),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						GetCarpoolOrderByIdResponse getCarpoolOrderByIdResponse = new GetCarpoolOrderByIdResponse(response);
						CarpoolOrderBean order = getCarpoolOrderByIdResponse.getOrder();

						if (order != null && order.isSuccess()) {
							lastestOrderCache.put(orderId, order);
						}
						if (result != null)
							result.actionFinish(order != null, order, response);
					}
				});
	}

	/**
	 * Success follows the body's success flag; no local order state changes.
	 */
	public void requestRemindOrder(Context context, long orderId,
			final INetworkDataListener<Void> result) {
		NetworkTask.execute(new RemindOrderRequest(context, orderId),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleResponse simpleResponse = new SimpleResponse(response);
						if (result != null) {
							result.actionFinish(simpleResponse.isSuccess(), null, response);
						}
					}
				});
	}

	/**
	 * Success needs a returned order whose isSuccess flag holds. The created order isn't put into
	 * lastestOrderCache here.
	 */
	public void requestAddOrder(Context context, CarpoolOrderBean order,
			final INetworkDataListener<CarpoolOrderBean> result) {
		NetworkTask.execute(new AddOrderRequest(context, order),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						AddOrderResponse addOrderResponse = new AddOrderResponse(response);
						CarpoolOrderBean order = addOrderResponse.getOrder();
						if (result != null) {
							result.actionFinish(order != null && order.isSuccess(), order,
									response);
						}
					}
				});
	}

	/**
	 * Builds the order with the current user as both driver and creator and uid as passenger,
	 * keeping the demand's id, remark and leave time. Unlike createOrderFromDemand it copies no
	 * via points. The int cast drops any fraction of the cost.
	 */
	public void requestCreateOrderAsDriverFromDemand(Context context,
			CarpoolDemandBean demand, long uid, final INetworkDataListener<CarpoolOrderBean> result) {
		CarpoolOrderBean order = new CarpoolOrderBean();
		order.setFromAddress(demand.getFromAddress());
		order.setToAddress(demand.getToAddress());
		order.setCost((int) demand.getCost());
		order.setDriverId(ContextManager.getInstance().getCurrentUserId());
		order.setPassengerId(uid);
		order.setType(demand.getType());
		order.setDemandId(demand.getDemandId());
		order.setRemark(demand.getRemark());
		order.setLeaveTime(demand.getLeaveTime());
		order.setCreatorId(ContextManager.getInstance().getCurrentUserId());
		requestAddOrder(context, order, result);
	}

	/**
	 * Needs an order with an id, otherwise fails at once with a null response. isRefuse is passed
	 * through unchanged to the request.
	 */
	public void requestCancelOrder(final Context context, final CarpoolOrderBean order,
			boolean isRefuse, final INetworkDataListener<Void> result) {
		if (order == null || order.getOrderId() == null) {
			if (result != null) {
				result.actionFinish(false, null, null);
			}
			return;
		}

		NetworkTask.execute(new CancelOrderRequest(context, order.getOrderId(), isRefuse),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleResponse simpleResponse = new SimpleResponse(response);
						if (simpleResponse.isSuccess()) {
							// Provisional cancelled state ('-1', which isOrderInHistory treats as
							// ended), set before the refresh so the bean shows it even if the
							// refresh fails.
							order.setOrderState("-1");
							queryOrder(context, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

								@Override
								public void actionFinish(boolean success,
										CarpoolOrderBean data, HttpResponse response) {
									// Only a successful refresh overwrites the local state. The
									// reported success is the cancel's, while the response is the
									// refresh's, through the shadowing listener parameter.
									if (success) {
										order.setOrderState(data.getOrderState());
									}
									if (result != null) {
										result.actionFinish(simpleResponse.isSuccess(), null, response);
									}
								}
							});
						} else {
							if (result != null) {
								result.actionFinish(simpleResponse.isSuccess(), null, response);
							}
						}
					}
				});

	}

	/**
	 * Same pattern as requestCancelOrder: an id is required, '1' is set provisionally after
	 * confirmation, and the refresh overwrites it when it succeeds.
	 */
	public void requestAcceptOrder(final Context context, final CarpoolOrderBean order,
			final INetworkDataListener<Void> result) {
		if (order == null || order.getOrderId() == null) {
			if (result != null) {
				result.actionFinish(false, null, null);
			}
			return;
		}
		NetworkTask.execute(new ConfirmOrderRequest(context, order.getOrderId()),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleResponse simpleResponse = new SimpleResponse(response);
						if (simpleResponse.isSuccess()) {
							order.setOrderState("1");
							queryOrder(context, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

								@Override
								public void actionFinish(boolean success,
										CarpoolOrderBean data, HttpResponse response) {
									if (success) {
										order.setOrderState(data.getOrderState());
									}
									if (result != null) {
										result.actionFinish(simpleResponse.isSuccess(), null, response);
									}
								}
							});
						} else {
							if (result != null) {
								result.actionFinish(simpleResponse.isSuccess(), null, response);
							}
						}
					}
				});
	}

	/**
	 * The coupon code goes to the server as given; success follows the body's success flag.
	 */
	public void generateVoucherWithCouponCode(Context context, String couponCode,
			final INetworkDataListener<Void> result) {
		AddCouponCodeRequest addCouponCodeRequest = new AddCouponCodeRequest(context,
				couponCode);
		NetworkTask.execute(addCouponCodeRequest,
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						if (result != null) {
							SimpleResponse simpleResponse = new SimpleResponse(response);

							result.actionFinish(simpleResponse.isSuccess(), null, response);
						}
					}
				});
	}

	/**
	 * @param wzoneMoney
	 *            最多使用的智慧点
	 * @param voucherId
	 *            只支持一个代金券
	 * @param alipayAmount
	 *            最多使用的支付宝或微信支付金额, 当选择微信或支付宝支付时候有效。
	 */
	public void requstPrePayOrder(Context context, CarpoolOrderBean order, double wzoneMoney, long voucherId, double alipayAmount,
			final INetworkDataListener<Void> result) {
		// Only asks the server to prepare the payment: unlike requestPayOrder there is no local
		// state change, no refresh and no notification.
		NetworkTask.execute(new PrePayOrderRequest(context, order.getOrderId(), wzoneMoney, voucherId, alipayAmount),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						if (result != null) {
							SimpleResponse simpleResponse = new SimpleResponse(response);
							result.actionFinish(simpleResponse.isSuccess(), null, response);
						}
					}
				});
	}

	/**
	 * Pays the order, then fetches it again so the caller gets the server's copy.
	 */
	public void requestPayOrder(final Context context, final CarpoolOrderBean order,
			double wzoneMoney, long voucherId, double alipayAmount,
			final INetworkDataListener<CarpoolOrderBean> result) {
		NetworkTask.execute(new PayOrderRequest(context, order.getOrderId(), wzoneMoney, voucherId, alipayAmount),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						boolean success = new SimpleResponse(response).isSuccess();
						if (success) {
						    // Posted as soon as the payment succeeds, before the refreshed order
						    // arrives.
						    NotificationCenter.getInstance().postNotification("NOTIFICATION_LOCAL_ORDER_PAID", null);
							// Provisional paid state on the caller's bean. The refresh below
							// doesn't copy its result into this bean; it only hands the fresh copy
							// to the caller.
							order.setOrderState("2");
							// 提交订单后获取订单状态
							queryOrder(context, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

								@Override
								public void actionFinish(boolean updateStatus, CarpoolOrderBean data, HttpResponse response) {
									if (result != null) {
										// success is the payment's; data is the refreshed order,
										// which is null if the refresh parsed nothing.
										result.actionFinish(success, data, response);
									}
								}
							});

							// The payload is the negated wzoneMoney, so spending 5.0 posts -5.0.
							// This line runs right after queryOrder is called, not from inside its
							// callback.
							NotificationCenter.getInstance().postNotification("NOTIFICATION_ACCOUNT_CHANGED", -wzoneMoney);
						} else {
							if (result != null) {
								result.actionFinish(success, null, response);
							}
						}
					}
				});
	}

	/**
	 * Same as requestPayOrder without the two notifications.
	 */
	public void requestPayOrderByCash(final Context context, final CarpoolOrderBean order,
			final INetworkDataListener<CarpoolOrderBean> result) {
		NetworkTask.execute(new PayOrderByCashRequest(context, order.getOrderId()),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						boolean success = new SimpleResponse(response).isSuccess();
						if (success) {
							order.setOrderState("2");
							// 提交订单后获取订单状态
							queryOrder(context, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

								@Override
								public void actionFinish(boolean updateStatus, CarpoolOrderBean data, HttpResponse response) {
									if (result != null) {
										result.actionFinish(success, data, response);
									}
								}
							});
						} else {
							if (result != null) {
								result.actionFinish(success, null, response);
							}
						}
					}
				});
	}

	/**
	 * Needs an order with an id. userType is PASSENGER when the current user is the order's
	 * passenger and DRIVER otherwise; userId is sent with the rating and also decides the
	 * comment-status update below.
	 */
	public void requestPublishRate(final Context context, final CarpoolOrderBean order, final long userId,
			final String rate, String comment, final INetworkDataListener<CarpoolOrderBean> result) {
		if (order == null || order.getOrderId() == null) {
			if (result != null) {
				result.actionFinish(false, null, null);
			}
			return;
		}
		String userType;
		if (ContextManager.getInstance().getCurrentUserId() == order.getPassengerId()) {
			userType = "PASSENGER";
		} else {
			userType = "DRIVER";
		}

		NetworkTask.execute(new AddCarpoolCommentRequest(context, order.getOrderId(), userId, rate, comment, userType),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleResponse simpelResponse = new SimpleResponse(response);
						// Status codes as read by isCarpoolOrderPassengerRate and
						// isCarpoolOrderDriverRate: null or '0' means none, '1' passenger side,
						// '2' driver side, '3' both. When userId is the passenger, the driver side
						// is added, otherwise the passenger side. Example: status '1' with userId
						// equal to the passenger id gives '3'.
						if (simpelResponse.isSuccess()) {
							String commentStatus = order.getCommentStatus();
							if (userId == order.getPassengerId()) {
								if (commentStatus == null || "0".equals(commentStatus)) {
									order.setCommentStatus("2");
								} else if ("1".equals(commentStatus)) {
									// 对方已评论，都评论了
									order.setCommentStatus("3");
								}
							} else {
								if (commentStatus == null || "0".equals(commentStatus)) {
									order.setCommentStatus("1");
								} else if ("2".equals(commentStatus)) {
									order.setCommentStatus("3");
								}
							}
						}

						// The refresh runs even when the rating failed. A successful refresh
						// overwrites the local status, and the caller gets the fresh order, or the
						// locally updated bean if the refresh failed.
						queryOrder(context, order.getOrderId(), new INetworkDataListener<CarpoolOrderBean>() {

							@Override
							public void actionFinish(boolean success, CarpoolOrderBean data, HttpResponse response) {
								if (success) {
									order.setCommentStatus(data.getCommentStatus());
								}
								if (result != null) {
									result.actionFinish(simpelResponse.isSuccess(), success ? data : order, response);
								}
							}
						});

					}
				});
	}

	/**
	 * Loads the comments for userId and the users who wrote them, reporting both through a
	 * two-value listener.
	 */
	public void queryOrdersComment(final Context context, long userId,
			final INetworkData2Listener<List<CarpoolOrderCommentBean>, Map<Long, UserInfoBean>> result) {
		NetworkTask.execute(new GetCarpoolOrderCommentsRequest(context, userId),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						// The HTTP status alone decides whether the comments are read.
						if (response.isStatusOK()) {
							GetCarpoolOrderCommentsResponse getCarpoolOrderCommentsResponse = new GetCarpoolOrderCommentsResponse(response);
							final List<CarpoolOrderCommentBean> comments = getCarpoolOrderCommentsResponse.getComments();
							if (comments != null && comments.size() > 0) {
								// The id list may repeat a user; it goes to UserManager as is.
								List<Long> userIds = new ArrayList<Long>();
								for (CarpoolOrderCommentBean comment : comments) {
									userIds.add(comment.getUserId());
								}
								UserManager.getInstance().fetchUsers(context, userIds, false,
										new INetworkDataListener<Map<Long, UserInfoBean>>() {

											@Override
											public void actionFinish(boolean success,
													Map<Long, UserInfoBean> users, HttpResponse response) {
												// A failed user lookup fails the whole call, and the
												// comments are dropped too.
												if (success) {
													if (result != null) {
														result.actionFinish(true, comments, users, response);
													}
												} else {
													if (result != null) {
														result.actionFinish(false, null, null, response);
													}
												}
											}
										});
							} else {
								// An empty list, and also a null one, is reported as success with
								// an empty user map and no lookup.
								if (result != null) {
									result.actionFinish(true, comments, new HashMap<Long, UserInfoBean>(), response);
								}
							}
						} else {
							if (result != null) {
								result.actionFinish(false, null, null, response);
							}
						}
					}
				});
	}

	/**
	 * The request is sent from inside the one-shot location callback, so nothing is sent until a
	 * fix is reported. On success the caller's bean is marked as got on.
	 */
	public void requestGetOn(final Context context, final CarpoolOrderBean orderBean, final INetworkDataListener<Void> result) {
		LocationManager.getInstance().requestLocationOnce(false, new LocationManager.ILocationListener() {

			@Override
			public void onUpdateLocation(Location location) {
				NetworkTask.execute(new GetOnRequest(context, orderBean.getOrderId()), new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						SimpleResponse getOnResponse = new SimpleResponse(response);
						boolean isSuccess = getOnResponse.isSuccess();
						if (isSuccess) {
							orderBean.setGotOn(true);
						}
						if (result != null) {
							result.actionFinish(isSuccess, null, response);
						}
					}
				});
			}
		});

	}

	/**
	 * Same as requestGetOn, marking the bean as got off on success.
	 */
	public void requestGetOff(final Context context, final CarpoolOrderBean orderBean, final INetworkDataListener<Void> result) {
		LocationManager.getInstance().requestLocationOnce(false, new LocationManager.ILocationListener() {

			@Override
			public void onUpdateLocation(Location location) {
				NetworkTask.execute(new GetOffRequest(context, orderBean.getOrderId()), new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						SimpleResponse getOffResponse = new SimpleResponse(response);
						boolean isSuccess = getOffResponse.isSuccess();
						if (isSuccess) {
							orderBean.setGotOff(true);
						}
						if (result != null) {
							result.actionFinish(isSuccess, null, response);
						}
					}
				});
			}
		});
	}

	/**
	 * Success follows the HTTP status, not a body flag. start and count go to the server unchanged
	 * and may be null.
	 */
	public void requestCarpoolVoucherHistory(Context context, Integer start, Integer count,
			final INetworkDataListener<List<VoucherBean>> result) {
		NetworkTask.execute(new QueryVoucherHistoryRequest(context, null, start, count),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						QueryVoucherHistoryResponse queryVoucherHistoryResponse = new QueryVoucherHistoryResponse(response);
						if (result != null) {
							result.actionFinish(response.isStatusOK(), queryVoucherHistoryResponse.getVouchers(), response);
						}
					}
				});
	}

	/**
	 * Current vouchers, with the same success rule and paging arguments as the history variant.
	 */
	public void requestCarpoolVouchers(Context context, Integer start, Integer count, final INetworkDataListener<List<VoucherBean>> result) {

		NetworkTask.execute(new QueryVoucherRequest(context, null, start, count),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						QueryVoucherResponse queryVoucherResponse = new QueryVoucherResponse(response);
						if (result != null) {
							result.actionFinish(response.isStatusOK(), queryVoucherResponse.getVouchers(), response);
						}
					}
				});
	}

	/**
	 * Success means a routes-count bean was parsed.
	 */
	public void requestUserRoutesCount(Context context, long userId,
			final INetworkDataListener<CarpoolUserRoutesCount> result) {
		NetworkTask.execute(new GetCarpoolUserRoutesCountRequest(context, userId), new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetCarpoolUserRoutesCountResponse routesResponse = new GetCarpoolUserRoutesCountResponse(response);
				CarpoolUserRoutesCount routesCount = routesResponse.getUserRoute();
				if (result != null) {
					result.actionFinish(routesCount != null, routesCount, response);
				}
			}
		});
	}

	/**
	 * Sends the config map, updates local state only on HTTP success, then reloads the current
	 * user.
	 */
	public void requestEditConfig(final Context context, final Map<String, String> config, final INetworkDataListener<Void> result) {
		NetworkTask.execute(new EditConfigRequest(context, config), new IActionListener() {
			@Override
			public void actionFinished(HttpRequest request, final HttpResponse response) {

				if (response.isStatusOK()) {
					// Cleared so the address getters fall back to the zones from ContextManager,
					// which now reflect the edit.
					userLastSelectHomeZoneAddress = null;
					userLastSelectOfficeZoneAddress = null;
					saveUserLastSelectHomeAndOfficeAddress(context);

					// Only non-empty zone ids are written into the cached current user; a missing
					// or empty key leaves that zone as it was.
					String homeZoneId = config.get("homeZoneId");
					if (homeZoneId != null && homeZoneId.length() > 0) {
						UserInfoBean currentUser = ContextManager.getInstance().getCurrentUser();
						currentUser.setHomeZoneId(homeZoneId);
					}

					String officeZoneId = config.get("officeZoneId");
					if (officeZoneId != null && officeZoneId.length() > 0) {
						UserInfoBean currentUser = ContextManager.getInstance().getCurrentUser();
						currentUser.setOfficeZoneId(officeZoneId);
					}

				}

				// The user is reloaded whether or not the edit succeeded. The outcome reported is
				// the edit's HTTP status and response, and the reload's result is ignored.
				ContextManager.getInstance().reloadUserFromServer(context, new INetworkDataListener<Void>() {

					@Override
					public void actionFinish(boolean success, Void data, HttpResponse response2) {

						if (result != null) {
							result.actionFinish(response.isStatusOK(), null, response);
						}
					}
				});

			}
		});
	}

	/**
	 * The map is handed on only on body success, otherwise null.
	 */
	public void queryDemandCountDownTime(Context context, long demandId, final INetworkDataListener<Map<String, String>> result) {
		NetworkTask.execute(new GetDemandLeftTimeRequest(context, demandId), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SimpleMapResponse simpleMapResponse = new SimpleMapResponse(response);
				if (result != null) {
					result.actionFinish(simpleMapResponse.isSuccess(),
                            simpleMapResponse.isSuccess() ? simpleMapResponse.getResponseBean().getResultMap() : null, response);
				}
			}
		});
	}

	/**
	 * Same shape as queryDemandCountDownTime, for an order.
	 */
	public void queryOrderCountDownTime(Context context, long orderId, final INetworkDataListener<Map<String, String>> result) {
		NetworkTask.execute(new GetOrderLeftTimeRequest(context, orderId), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SimpleMapResponse simpleMapResponse = new SimpleMapResponse(response);
				if (result != null) {
					result.actionFinish(simpleMapResponse.isSuccess(),
                            simpleMapResponse.isSuccess() ? simpleMapResponse.getResponseBean().getResultMap() : null,
                            response);
				}
			}
		});
	}

	/**
	 * Success follows the body flag; no local list or cache changes.
	 */
	public void requestCancelDemand(Context context, long demandId, final INetworkDataListener<Void> result) {
		NetworkTask.execute(new CancelDemandRequest(context, demandId), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				SimpleResponse simpleResponse = new SimpleResponse(response);
				if (result != null) {
					result.actionFinish(simpleResponse.isSuccess(), null, response);
				}
			}
		});
	}

	/**
	 * The type string goes to the server unchanged; ids are returned only on body success.
	 */
	public void queryMatchedDemandIds(Context context, String type,
			final INetworkDataListener<List<Long>> result) {
		NetworkTask.execute(new GetCarpoolMatchedDemandIdsRequest(context, type),
				new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						SimpleListResponse<Long> simpleListResponse = new SimpleListResponse<Long>(response, Long.class);
						if (result != null) {
							result.actionFinish(simpleListResponse.isSuccess(),
                                    simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList() : null, response);
						}
					}
				});
	}

	/**
	 * Like requestGetOn, the request waits for a one-shot location fix before it is sent.
	 */
	public void queryNearbyDemandIds(final Context context, final INetworkDataListener<List<Long>> result) {
		LocationManager.getInstance().requestLocationOnce(false, new LocationManager.ILocationListener() {

			@Override
			public void onUpdateLocation(Location location) {
				NetworkTask.execute(new GetNearbyDemandIdsRequest(context), new IActionListener() {

					@Override
					public void actionFinished(HttpRequest request, HttpResponse response) {
						SimpleListResponse<Long> simpleListResponse = new SimpleListResponse<Long>(response, Long.class);
						if (result != null) {
							result.actionFinish(simpleListResponse.isSuccess(),
                                    simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList() : null, response);
						}
					}
				});
			}
		});
	}

	/**
	 * Same flow as the per-user queryDemands, including the user prefetch and the shadowed
	 * response, but asks for specific demand ids and sends clat and clon along.
	 */
	public void queryDemands(final Context context, List<Long> demandIds, double clat, double clon, final INetworkDataListener<List<CarpoolDemandBean>> result) {
		NetworkTask.execute(new GetDemandsRequest(context, demandIds, clat, clon),
				new IActionListener() {
					@Override
					public void actionFinished(HttpRequest request,
							HttpResponse response) {
						final SimpleListResponse<CarpoolDemandBean> simpleListResponse = new SimpleListResponse<CarpoolDemandBean>(
								response,
								CarpoolDemandBean.class);
						if (simpleListResponse.isSuccess()) {
							CarpoolManager.fetchUsersInDemands(context, simpleListResponse.getResponseBean().getResultList(),
									new INetworkDataListener<Map<Long, UserInfoBean>>() {

										@Override
										public void actionFinish(boolean success,
												Map<Long, UserInfoBean> data, HttpResponse response) {
											if (result != null) {
												result.actionFinish(
														simpleListResponse.isSuccess(),
														simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList()
                                                                : null, response);
											}
										}
									});
						} else {
							if (result != null) {
                                result.actionFinish(simpleListResponse.isSuccess(),
                                        simpleListResponse.isSuccess() ? simpleListResponse.getResponseBean().getResultList()
                                                : null, response);
							}
						}
					}
				});
	}

	public void queryDriverProfile(final Context context, final long userId,
			final INetworkDataListener<DriverProfileBean> result) {
		// A cached profile is reported at once, with a null response and no request.
		DriverProfileBean cache = driverProfilesCache.get(userId);
		if (cache != null) {
			if (result != null) {
				result.actionFinish(true, cache, null);
			}
			return;
		}

		NetworkTask.execute(new GetDriverProfileRequest(context, userId), new IActionListener() {

			@Override
			public void actionFinished(HttpRequest request, HttpResponse response) {
				GetDriverProfileResponse getDriverProfileResponse = new GetDriverProfileResponse(response);
				DriverProfileBean profile = getDriverProfileResponse.getDriverProfile();
				// Only non-null profiles are cached, so a failed lookup is retried on the next
				// call.
				if (profile != null) {
					driverProfilesCache.put(userId, profile);
				}
				if (result != null) {
					result.actionFinish(profile != null, profile, response);
				}
			}
		});
	}

	/**
	 * Null when no query has loaded that order since the manager was created.
	 */
	public CarpoolOrderBean getLastestOrderCache(long orderId) {
		return lastestOrderCache.get(orderId);
	}

	/**
	 * Returns each counterpart once, most recent first. Sorting works on a copy, so the stored
	 * list keeps its order.
	 */
	public List<Long> getUsersOfRecentOrdersAsDriver() {
		List<OrderRelatedUser> users = new ArrayList<OrderRelatedUser>();
		users.addAll(usersOfRecentOrdersAsDriver);
		// Newest time first; Collections.sort is stable, so equal times keep their stored order.
		Collections.sort(users, new Comparator<OrderRelatedUser>() {

			@Override
			public int compare(OrderRelatedUser lhs, OrderRelatedUser rhs) {
				return lhs.getTime() == rhs.getTime() ? 0 : lhs.getTime() > rhs.getTime() ? -1 : 1;
			}
		});
		// LinkedHashSet keeps the first, newest occurrence of each id. Example: (A, 100), (B,
		// 300), (A, 200) sorts to B, A, A and yields [B, A].
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (OrderRelatedUser related : users) {
			userIds.add(related.getUserId());
		}
		return new ArrayList<Long>(userIds);
	}

	/**
	 * Same recency logic over the passenger-side list.
	 */
	public List<Long> getUsersOfRecentOrdersAsPassenger() {
		List<OrderRelatedUser> users = new ArrayList<OrderRelatedUser>();
		users.addAll(usersOfRecentOrdersAsPassenger);
		Collections.sort(users, new Comparator<OrderRelatedUser>() {

			@Override
			public int compare(OrderRelatedUser lhs, OrderRelatedUser rhs) {
				return lhs.getTime() == rhs.getTime() ? 0 : lhs.getTime() > rhs.getTime() ? -1 : 1;
			}
		});
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (OrderRelatedUser related : users) {
			userIds.add(related.getUserId());
		}
		return new ArrayList<Long>(userIds);
	}

	/**
	 * Merges both lists before sorting, so a user met in both roles appears once, at the position
	 * of the newest entry from either list.
	 */
	public List<Long> getUsersOfRecentOrders() {
		List<OrderRelatedUser> users = new ArrayList<OrderRelatedUser>();
		users.addAll(usersOfRecentOrdersAsDriver);
		users.addAll(usersOfRecentOrdersAsPassenger);

		Collections.sort(users, new Comparator<OrderRelatedUser>() {

			@Override
			public int compare(OrderRelatedUser lhs, OrderRelatedUser rhs) {
				return lhs.getTime() == rhs.getTime() ? 0 : lhs.getTime() > rhs.getTime() ? -1 : 1;
			}
		});
		Set<Long> userIds = new LinkedHashSet<Long>();
		for (OrderRelatedUser related : users) {
			userIds.add(related.getUserId());
		}
		return new ArrayList<Long>(userIds);

	}

	/**
	 * Carpool line data lives in SystemConfigManager; these three methods only delegate to it.
	 */
	public CarpoolLine getCarpoolLineDetail(String type) {
		return SystemConfigManager.getInstance().getCarpoolLineDetail(type);
	}

	public List<CarpoolLine> getAllCarpoolLines() {
		return SystemConfigManager.getInstance().getAllCarpoolLines();
	}

	public List<String> getSupportCarpoolLineTypes() {
		return SystemConfigManager.getInstance().getSupportCarpoolLineTypes();
	}

	public PlacemarkBean getUserLastSelectHomeZoneAddress() {
		// The saved choice wins; otherwise the home zone address from ContextManager is used.
		return userLastSelectHomeZoneAddress != null ? userLastSelectHomeZoneAddress : ContextManager.getInstance().getHomeZoneAddress();
	}

	public PlacemarkBean getUserLastSelectOfficeZoneAddress() {
		// Same fallback for the office address.
		return userLastSelectOfficeZoneAddress != null ? userLastSelectOfficeZoneAddress : ContextManager.getInstance().getOfficeZoneAddress();
	}

	/**
	 * Reports released until initDelegate has run, and again after clear.
	 */
	@Override
	protected boolean isMemoryReleased() {
		return !isInited;
	}

	@Override
	public void clear() {
		// Empties both recent-user lists and saves them through the application context, since no
		// context is passed in. The addresses, lastestOrderCache and driverProfilesCache are left
		// as they are.
		usersOfRecentOrdersAsDriver.clear();
		usersOfRecentOrdersAsPassenger.clear();
		saveUsersOfRecentOrders(MainApplication.getInstance());
		isInited = false;
	}

	/**
	 * Decides whether two demands describe the same trip; a null on either side is never the same.
	 */
	public static boolean isCarpoolDemandSame(CarpoolDemandBean demand1, CarpoolDemandBean demand2) {
		if (demand1 == null || demand2 == null) {
			return false;
		}

		if (demand1 == demand2) {
			return true;
		}

		// Matching ids settle it, but differing ids don't: two demands with different ids still
		// count as the same when type, endpoints and via points agree.
		if (demand1.getDemandId() != null && demand2.getDemandId() != null && demand1.getDemandId().longValue() == demand2.getDemandId().longValue()) {
			return true;
		}

		// Types are compared only when both are set, so a null type matches any type.
		if (demand1.getType() != null && demand2.getType() != null && !demand1.getType().equals(demand2.getType())) {
			return false;
		}

		if (!isPlacemarkSame(demand1.getFromAddress(), demand2.getFromAddress())) {
			return false;
		}

		if (!isPlacemarkSame(demand1.getToAddress(), demand2.getToAddress())) {
			return false;
		}

		// Both via lists null means the same trip. One null and the other not, or lists of
		// different size, fall through to false.
		if (demand1.getViaPoints() == null && demand2.getViaPoints() == null) {
			return true;
		}

		// Via points must match pairwise in order, so [A, B] and [B, A] differ. Any exception
		// while comparing is swallowed and the result is false.
		try {
			if (demand1.getViaPoints() != null && demand2.getViaPoints() != null && demand1.getViaPoints().size() == demand2.getViaPoints().size()) {
				int size = demand1.getViaPoints().size();
				for (int i = 0; i < size; i++) {
					if (!isPlacemarkSame(demand1.getViaPoints().get(i), demand2.getViaPoints().get(i))) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * The same non-null object is always equal to itself. Otherwise both must be non-null, with
	 * equal non-null addresses and close coordinates; two nulls compare as different.
	 */
	public static boolean isPlacemarkSame(PlacemarkBean placemarkBean1, PlacemarkBean placemarkBean2) {
		// 排除相同对象
		if (placemarkBean1 == null || placemarkBean1 != placemarkBean2) {
			// 地址相同
			if (placemarkBean1 == null || placemarkBean1.getAddress() == null || placemarkBean2 == null || !placemarkBean1.getAddress().equals(placemarkBean2.getAddress())
					|| Math.abs(placemarkBean1.getLat() - placemarkBean2.getLat()) >= 0.00001
					|| Math.abs(placemarkBean1.getLon() - placemarkBean2.getLon()) >= 0.0001) {
				// Latitude must differ by less than 0.00001 and longitude by less than 0.0001; a
				// latitude gap of 0.000005 passes, 0.00002 fails.
				return false;
			}
		}

		return true;
	}

	/**
	 * Collects each offer's owner and the users of its matched demands into a set, so each id is
	 * requested once. A null or empty list reports success with an empty map and a null response,
	 * without calling UserManager.
	 */
	public static void fetchUsersInOffers(Context context, List<CarpoolOfferBean> offers,
			final INetworkDataListener<Map<Long, UserInfoBean>> result) {
		if (offers != null && offers.size() != 0) {
			Set<Long> userIds = new HashSet<Long>();
			for (CarpoolOfferBean offer : offers) {
				userIds.add(offer.getOwnerId());
				List<CarpoolDemandBean> matchedDemands = offer.getMatchedDemands();
				if (matchedDemands != null) {
					for (CarpoolDemandBean demand : matchedDemands) {
						userIds.add(demand.getUserId());
					}
				}
			}

			UserManager.getInstance().fetchUsers(context, new ArrayList<Long>(userIds), false, result);
		} else {
			if (result != null) {
				result.actionFinish(true, new HashMap<Long, UserInfoBean>(), null);
			}
		}
	}

	/**
	 * Same as fetchUsersInOffers, using only each demand's user id.
	 */
	public static void fetchUsersInDemands(Context context, List<CarpoolDemandBean> demands,
			final INetworkDataListener<Map<Long, UserInfoBean>> result) {
		if (demands != null && demands.size() != 0) {
			Set<Long> userIds = new HashSet<Long>();
			for (CarpoolDemandBean demand : demands) {
				userIds.add(demand.getUserId());
			}
			UserManager.getInstance().fetchUsers(context, new ArrayList<Long>(userIds), false, result);
		} else {
			if (result != null) {
				result.actionFinish(true, new HashMap<Long, UserInfoBean>(), null);
			}
		}
	}

	/**
	 * Collects both driver and passenger of every order, deduplicated; a null or empty list gives
	 * an empty map, a null response and no lookup.
	 */
	public static void fetchUsersInOrders(Context context, List<CarpoolOrderBean> orders,
			final INetworkDataListener<Map<Long, UserInfoBean>> result) {
		if (orders != null && orders.size() != 0) {

			Set<Long> userIds = new HashSet<Long>();
			for (CarpoolOrderBean order : orders) {
				userIds.add(order.getDriverId());
				userIds.add(order.getPassengerId());
			}
			UserManager.getInstance().fetchUsers(context, new ArrayList<Long>(userIds), false, result);
		} else {
			if (result != null) {
				result.actionFinish(true, new HashMap<Long, UserInfoBean>(), null);
			}
		}
	}

	/**
	 * 乘客是否评论
	 */
	public static boolean isCarpoolOrderPassengerRate(CarpoolOrderBean orderBean) {
		// Status '3' counts for both sides; '1' is what requestPublishRate sets when the rated
		// user isn't the passenger.
		return "1".equals(orderBean.getCommentStatus())
				|| "3".equals(orderBean.getCommentStatus());
	}

	/**
	 * 司机是否评论
	 */
	public static boolean isCarpoolOrderDriverRate(CarpoolOrderBean orderBean) {
		// '2' is what requestPublishRate sets when the rated user is the passenger.
		return "2".equals(orderBean.getCommentStatus())
				|| "3".equals(orderBean.getCommentStatus());
	}

	/**
	 * An order is history once cancelled ('-1'), or paid ('2') and rated by both sides ('3'), or
	 * paid and rated by the current user's own side. Example: state '2' with status '1' is history
	 * for the passenger but not for the driver.
	 */
	public static boolean isOrderInHistory(CarpoolOrderBean orderBean) {

		String state = orderBean.getOrderState();
		String commentStatus = orderBean.getCommentStatus();
		if ("-1".equals(state)) {
			return true;
		} else if ("2".equals(state)) {
			if ("3".equals(commentStatus)) {
				return true;
			}
		}

		// Which single-side code counts depends on the current user's role; a user who is neither
		// driver nor passenger only reaches history through the checks above.
		long currentUserId = ContextManager.getInstance().getCurrentUserId();
		if (orderBean.getDriverId() == currentUserId) {
			if ("2".equals(state) && "2".equals(commentStatus)) {
				return true;
			}
		} else if (orderBean.getPassengerId() == currentUserId) {
			if ("2".equals(state) && "1".equals(commentStatus)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null in gives null. The demand belongs to the current user and has no id, so
	 * requestAddDemand treats it as new.
	 */
	public static CarpoolDemandBean createDemandFromOrder(CarpoolOrderBean orderBean) {
		CarpoolDemandBean demandBean = null;
		if (orderBean != null) {
			demandBean = new CarpoolDemandBean();
			demandBean.setUserId(ContextManager.getInstance().getCurrentUserId());
			demandBean.setCost(orderBean.getCost());
			demandBean.setType(orderBean.getType());
			demandBean.setFromAddress(orderBean.getFromAddress());
			demandBean.setToAddress(orderBean.getToAddress());
			demandBean.setViaPoints(orderBean.getViaPoints());
		}
		return demandBean;
	}

	/**
	 * Same copy as createDemandFromOrder, taking cost, type, endpoints and via points from an
	 * offer.
	 */
	public static CarpoolDemandBean createDemandFromOffer(CarpoolOfferBean offerBean) {
		CarpoolDemandBean demandBean = null;
		if (offerBean != null) {
			demandBean = new CarpoolDemandBean();
			demandBean.setUserId(ContextManager.getInstance().getCurrentUserId());
			demandBean.setCost(offerBean.getCost());
			demandBean.setType(offerBean.getType());
			demandBean.setFromAddress(offerBean.getFromAddress());
			demandBean.setToAddress(offerBean.getToAddress());
			demandBean.setViaPoints(offerBean.getViaPoints());
		}
		return demandBean;
	}

	/**
	 * No null check. The current user becomes driver and the demand's owner passenger; the int
	 * cast drops any fraction of the cost. No demand id or creator is set, unlike
	 * requestCreateOrderAsDriverFromDemand.
	 */
	public static CarpoolOrderBean createOrderFromDemand(CarpoolDemandBean demandBean) {
		CarpoolOrderBean orderBean = new CarpoolOrderBean();
		orderBean.setFromAddress(demandBean.getFromAddress());
		orderBean.setToAddress(demandBean.getToAddress());
		orderBean.setCost((int) demandBean.getCost());
		orderBean.setPassengerId(demandBean.getUserId());
		orderBean.setDriverId(ContextManager.getInstance().getCurrentUserId());
		orderBean.setType(demandBean.getType());
		orderBean.setViaPoints(demandBean.getViaPoints());
		return orderBean;
	}

	/**
	 * Returns a copy with start and end swapped and the via points in reverse order, for the
	 * return trip.
	 */
	public static CarpoolDemandBean reverseDemand(CarpoolDemandBean carpoolDemandBean) {
		CarpoolDemandBean reverseDemand = DataUtil.copyBean(carpoolDemandBean, CarpoolDemandBean.class);
		reverseDemand.setFromAddress(carpoolDemandBean.getToAddress());
		reverseDemand.setToAddress(carpoolDemandBean.getFromAddress());

		List<PlacemarkBean> vias = reverseDemand.getViaPoints();
		if (vias != null) {
			List<PlacemarkBean> reverseVias = new ArrayList<PlacemarkBean>();
			for (PlacemarkBean via : vias) {
				// Inserting each point at index 0 reverses the list: [A, B, C] becomes [C, B, A].
				// A new list is built, so the copied list isn't reordered in place.
				reverseVias.add(0, via);
			}
			reverseDemand.setViaPoints(reverseVias);
		}
		return reverseDemand;
	}

	/**
	 * Same as reverseDemand, but reads the via points from the original offer rather than the
	 * copy.
	 */
	public static CarpoolOfferBean reverseOffer(CarpoolOfferBean offer) {
		CarpoolOfferBean reverseOffer = DataUtil.copyBean(offer, CarpoolOfferBean.class);
		reverseOffer.setFromAddress(offer.getToAddress());
		reverseOffer.setToAddress(offer.getFromAddress());

		List<PlacemarkBean> vias = offer.getViaPoints();
		if (vias != null) {
			List<PlacemarkBean> reverseVias = new ArrayList<PlacemarkBean>();
			for (PlacemarkBean via : vias) {
				reverseVias.add(0, via);
			}

			reverseOffer.setViaPoints(reverseVias);
		}

		return reverseOffer;
	}

	public static final boolean isCurrentUserAsPassengerInOrder(CarpoolOrderBean orderBean) {
		// A null order is never the current user's.
		return orderBean != null && orderBean.getPassengerId() == ContextManager.getInstance().getCurrentUserId();
	}

    public static final boolean isOrderCreateByCurrentUser(CarpoolOrderBean orderBean) {
        // A null order is never created by the current user.
        return orderBean != null && orderBean.getCreatorId() == ContextManager.getInstance().getCurrentUserId();
    }

	/**
	 * Returns the other party: the driver when the current user is the passenger, otherwise the
	 * passenger; null gives 0. Example: current user 5, passenger 5, driver 9 gives 9.
	 */
	public static final long getOrderUid(CarpoolOrderBean orderBean) {
		return orderBean != null ? (orderBean.getPassengerId() == ContextManager.getInstance().getCurrentUserId() ? orderBean.getDriverId() : orderBean
				.getPassengerId()) : 0;
	}

	/**
	 * One entry of the recent-user lists. The order queries set time to the order's leave time,
	 * and the recency getters sort on it.
	 */
	public static class OrderRelatedUser {
		long userId;
		long time;

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}
}
