/*
 * Defines the string names for notifications; every value is identical to its field name and
 * starts with NOTIFICATION_, so none can equal a log event key, which starts with WZ_E20_ or is
 * one of the short action and type tokens. Like all interface fields these are implicitly public,
 * static and final compile-time constants, so callers need no instance and pick up a changed value
 * only when recompiled.
 */
package com.zenvetix.tonglou.app;

public interface INotificationNames {
	/**
	 * 未读消息数更新
	 */
	static final java.lang.String NOTIFICATION_BADGE_CHANGED = "NOTIFICATION_BADGE_CHANGED";
	static final java.lang.String NOTIFICATION_ZONE_USER_CHANGED = "NOTIFICATION_ZONE_USER_CHANGED";
	/**
	 * 更新邻居列表
	 */
	static final java.lang.String NOTIFICATION_RELATED_USERS_UPDATE = "NOTIFICATION_RELATED_USERS_UPDATE";

	/**
	 * 聊天消息更新，新消息
	 */
	static final java.lang.String NOTIFICATION_CHAT_MESSAGE_UPDATE = "NOTIFICATION_CHAT_MESSAGE_UPDATE";
	static final java.lang.String NOTIFICATION_MESSAGE_LIST_UPDATE = "NOTIFICATION_MESSAGE_LIST_UPDATE";
	static final java.lang.String NOTIFICATION_REMIND_MESSAGE_LIST_UPDATE = "NOTIFICATION_REMIND_MESSAGE_LIST_UPDATE";
	static final java.lang.String NOTIFICATION_LOCAL_ORDER_PAID = "NOTIFICATION_LOCAL_ORDER_PAID";

	static final java.lang.String NOTIFICATION_NEW_ADS = "NOTIFICATION_NEW_ADS";

	static final java.lang.String NOTIFICATION_MSG_UPDATE_MY_PROFILE_PAGE = "NOTIFICATION_MSG_UPDATE_MY_PROFILE_PAGE";
	static final java.lang.String NOTIFICATION_CERT_ADDRESS_SENT = "NOTIFICATION_CERT_ADDRESS_SENT";
	/**
	 * 重新注册
	 */
	static final java.lang.String NOTIFICATION_REGISTER_RETRY = "NOTIFICATION_REGISTER_RETRY";

	/**
	 * Because each value repeats its field name, adding a notification means choosing a field name
	 * not used above; two fields with the same name will not compile, and that in turn keeps the
	 * values distinct.
	 */
	static final java.lang.String NOTIFICATION_ACCOUNT_CHANGED = "NOTIFICATION_ACCOUNT_CHANGED";
	static final java.lang.String NOTIFICATION_CHAT_HAS_NEW_MESSAGE = "NOTIFICATION_CHAT_HAS_NEW_MESSAGE";
	static final java.lang.String NOTIFICATION_ACTIVITY_PAUSED = "NOTIFICATION_ACTIVITY_PAUSED";
	static final java.lang.String NOTIFICATION_ACTIVITY_RESUMED = "NOTIFICATION_ACTIVITY_RESUMED";
	static final java.lang.String NOTIFICATION_LOGOUT = "NOTIFICATION_LOGOUT";
	static final java.lang.String NOTIFICATION_SERVER_CHANGED = "NOTIFICATION_SERVER_CHANGED";
	
	/**
	 * The next seven names run through six CARPOOL_ entries and end with
	 * NOTIFICATION_FREQUENT_CONTACTS_UPDATE, which lacks the CARPOOL_ part, so a prefix match on
	 * NOTIFICATION_CARPOOL_ gives six of them.
	 */
	static final java.lang.String NOTIFICATION_CARPOOL_CREATE_OFFER = "NOTIFICATION_CARPOOL_CREATE_OFFER";
	static final java.lang.String NOTIFICATION_CARPOOL_CREATE_DEMAND = "NOTIFICATION_CARPOOL_CREATE_DEMAND";
	static final java.lang.String NOTIFICATION_CARPOOL_DEMAND_UPDATE = "NOTIFICATION_CARPOOL_DEMAND_UPDATE";
	static final java.lang.String NOTIFICATION_CARPOOL_OFFER_UPDATE = "NOTIFICATION_CARPOOL_OFFER_UPDATE";
	static final java.lang.String NOTIFICATION_CARPOOL_ORDER_UPDATE = "NOTIFICATION_CARPOOL_ORDER_UPDATE";
	static final java.lang.String NOTIFICATION_CARPOOL_FINISH_TO_HOME = "NOTIFICATION_CARPOOL_FINISH_TO_HOME";
	static final java.lang.String NOTIFICATION_FREQUENT_CONTACTS_UPDATE = "NOTIFICATION_FREQUENT_CONTACTS_UPDATE";
	
	static final java.lang.String NOTIFICATION_ZONE_ACCESS_DENIED = "NOTIFICATION_ZONE_ACCESS_DENIED";
	static final java.lang.String NOTIFICATION_CURRENT_USER_CHANGED = "NOTIFICATION_CURRENT_USER_CHANGED";
	
	static final java.lang.String NOTIFICATION_BAD_SSO_TOKEN = "NOTIFICATION_BAD_SSO_TOKEN";
	
	static final java.lang.String NOTIFICATION_ACTIVIY_GREEN_CHINA_HAS_VOTE = "NOTIFICATION_ACTIVIY_GREEN_CHINA_HAS_VOTE";
	
}
