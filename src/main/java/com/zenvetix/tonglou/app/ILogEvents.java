/*
 * Defines the string keys for log events: five action tokens, three type tokens, and a long run of
 * keys that all begin with WZ_E20_. Every field is a compile-time String constant and, being
 * declared in an interface, is implicitly public, so any class can read it through the interface
 * name with no instance or setup. The compiler copies such constants into each class that uses
 * them, so a changed value here reaches callers only after they are recompiled too.
 */
package com.zenvetix.tonglou.app;

public interface ILogEvents {
	/**
	 * The action values are short words that do not repeat the field name, so a search for a
	 * stored value must use the literal, for example "ACT" for EVENT_ACTION_ACTIVE and "DEACT" for
	 * EVENT_ACTION_DEACTIVE; no two of the five are equal.
	 */
	static final java.lang.String EVENT_ACTION_START = "START";
	static final java.lang.String EVENT_ACTION_ENTER = "ENTER";
	static final java.lang.String EVENT_ACTION_LEAVE = "LEAVE";
	static final java.lang.String EVENT_ACTION_ACTIVE = "ACT";
	static final java.lang.String EVENT_ACTION_DEACTIVE = "DEACT";

	/**
	 * The type values are the word after EVENT_TYPE_, and "GLOBAL", "UI" and "APP" differ from all
	 * five action values, so a single string shows which of the two sets it came from.
	 */
	static final java.lang.String EVENT_TYPE_GLOBAL = "GLOBAL";
	static final java.lang.String EVENT_TYPE_UI = "UI";
	static final java.lang.String EVENT_TYPE_APP = "APP";
	
	/**
	 * From here to the end of the interface every value starts with WZ_E20_, which keeps these
	 * keys apart from the action and type tokens above; most of them hold exactly their own field
	 * name, so a stored value maps straight back to its constant.
	 */
	static final java.lang.String WZ_E20_MENU = "WZ_E20_MENU";
	static final java.lang.String WZ_E20_MENU_CARPOOL = "WZ_E20_MENU_CARPOOL";
	static final java.lang.String WZ_E20_MENU_USERS = "WZ_E20_MENU_USERS";
	static final java.lang.String WZ_E20_MENU_CHAT = "WZ_E20_MENU_CHAT";
	static final java.lang.String WZ_E20_MENU_ACCOUNT = "WZ_E20_MENU_ACCOUNT";
	static final java.lang.String WZ_E20_MENU_MY = "WZ_E20_MENU_MY";
	
	/**
	 * Keep new keys in that same form, with the value equal to the field name, so that searching
	 * the source for a value found in stored data lands on its declaration.
	 */
	static final java.lang.String WZ_E20_AD_SPLASH = "WZ_E20_AD_SPLASH";
	static final java.lang.String WZ_E20_AD_POP_OUT = "WZ_E20_AD_POP_OUT";
	
	static final java.lang.String WZ_E20_REGISTER_VOICE_CODE = "WZ_E20_REGISTER_VOICE_CODE";
	static final java.lang.String WZ_E20_REGISTER_ZONE_SEARCH = "WZ_E20_REGISTER_ZONE_SEARCH";
	static final java.lang.String WZ_E20_REGISTER_SCROLL_ZONE_LIST = "WZ_E20_REGISTER_SCROLL_ZONE_LIST";
	
	static final java.lang.String WZ_E20_NEARBY_OFFER = "WZ_E20_NEARBY_OFFER";
	static final java.lang.String WZ_E20_NEARBY_PASSENGER = "WZ_E20_NEARBY_PASSENGER";
	static final java.lang.String WZ_E20_NEARBY_PASSENGER_CHAT = "WZ_E20_NEARBY_PASSENGER_CHAT";
	static final java.lang.String WZ_E20_PASSENGER_ORDER = "WZ_E20_PASSENGER_ORDER";
	static final java.lang.String WZ_E20_NEARBY_OFFER_SEARCH = "WZ_E20_NEARBY_OFFER_SEARCH";
	static final java.lang.String WZ_E20_NEARBY_PASSENGER_SEARCH = "WZ_E20_NEARBY_PASSENGER_SEARCH";
	static final java.lang.String WZ_E20_OFFER_ORDER = "WZ_E20_OFFER_ORDER";

	/**
	 * These are Strings, so code that matches a key against one of them should use equals; ==
	 * holds only when both sides are the interned literal, not for a value built or read at run
	 * time.
	 */
	static final java.lang.String WZ_E20_USER_COMMENT_CLICKED = "WZ_E20_USER_COMMENT_CLICKED";
	static final java.lang.String WZ_E20_USER_STORY_CLICKED = "WZ_E20_USER_STORY_CLICKED";
	static final java.lang.String WZ_E20_USER_SCORE_CLICKED = "WZ_E20_USER_SCORE_CLICKED";
	static final java.lang.String WZ_E20_USER_ADD_FRIEND_CLICKED = "WZ_E20_USER_ADD_FRIEND_CLICKED";
	static final java.lang.String WZ_E20_USER_SETTING_CLICKED = "WZ_E20_USER_SETTING_CLICKED";
	static final java.lang.String WZ_E20_USER_CLICK_SEARCH = "WZ_E20_USER_CLICK_SEARCH";
	static final java.lang.String WZ_E20_IM_COMMON_CONTACT = "WZ_E20_IM_COMMON_CONTACT";
	static final java.lang.String WZ_E20_IM_OFFER = "WZ_E20_IM_OFFER";
	static final java.lang.String WZ_E20_IM_PASSENGER = "WZ_E20_IM_PASSENGER";
	static final java.lang.String WZ_E20_IM_NEW_CHAT = "WZ_E20_IM_NEW_CHAT";
	static final java.lang.String WZ_E20_SHOW_USER_DETAIL = "WZ_E20_SHOW_USER_DETAIL";
	
	/**
	 * Of these seven keys, four end in TO_CONTACT_OWNER (three with a source word, NEARBY,
	 * NEARBY_SEARCH or PROFILE, and one without) and three end in OWNER_PAGE_FROM_ with NEARBY,
	 * PROFILE or MATCH; a new source needs its own key in whichever form applies.
	 */
	static final java.lang.String WZ_E20_CARPOOL_NEARBY_TO_CONTACT_OWNER = "WZ_E20_CARPOOL_NEARBY_TO_CONTACT_OWNER";
	static final java.lang.String WZ_E20_CARPOOL_OWNER_PAGE_FROM_NEARBY = "WZ_E20_CARPOOL_OWNER_PAGE_FROM_NEARBY";
	static final java.lang.String WZ_E20_CARPOOL_NEARBY_SEARCH_TO_CONTACT_OWNER = "WZ_E20_CARPOOL_NEARBY_SEARCH_TO_CONTACT_OWNER";
	static final java.lang.String WZ_E20_CARPOOL_PROFILE_TO_CONTACT_OWNER = "WZ_E20_CARPOOL_PROFILE_TO_CONTACT_OWNER";
	static final java.lang.String WZ_E20_CARPOOL_OWNER_PAGE_FROM_PROFILE = "WZ_E20_CARPOOL_OWNER_PAGE_FROM_PROFILE";
	static final java.lang.String WZ_E20_CARPOOL_TO_CONTACT_OWNER = "WZ_E20_CARPOOL_TO_CONTACT_OWNER";
	static final java.lang.String WZ_E20_CARPOOL_OWNER_PAGE_FROM_MATCH = "WZ_E20_CARPOOL_OWNER_PAGE_FROM_MATCH";
	
	/**
	 * The VERIFY_ keys are split over two blocks, so a prefix match on WZ_E20_VERIFY_ picks up
	 * eleven keys, five here and six in the next block.
	 */
	static final java.lang.String WZ_E20_VERIFY_SCAN_QR = "WZ_E20_VERIFY_SCAN_QR";
	static final java.lang.String WZ_E20_VERIFY_SUBMMIT_ADDRESS = "WZ_E20_VERIFY_SUBMMIT_ADDRESS";
	static final java.lang.String WZ_E20_VERIFY_REPLACE_ZONE = "WZ_E20_VERIFY_REPLACE_ZONE";
	static final java.lang.String WZ_E20_VERIFY_FIX_ADDRESS = "WZ_E20_VERIFY_FIX_ADDRESS";
	static final java.lang.String WZ_E20_VERIFY_WRITE_ADDRESS = "WZ_E20_VERIFY_WRITE_ADDRESS";
	
	/**
	 * WZ_E20_SETTING_PLATE sits inside this block but carries the SETTING_ prefix, like another
	 * SETTING_ key further down, so grouping by prefix and grouping by position in the file give
	 * different sets.
	 */
	static final java.lang.String WZ_E20_VERIFY_CHECKING = "WZ_E20_VERIFY_CHECKING";
	static final java.lang.String WZ_E20_VERIFY_CHECKED = "WZ_E20_VERIFY_CHECKED";
	static final java.lang.String WZ_E20_VERIFY_CHANGE_ZONE_SETTINGS = "WZ_E20_VERIFY_CHANGE_ZONE_SETTINGS";
	static final java.lang.String WZ_E20_VERIFY_CHANGE_ZONE_HOME = "WZ_E20_VERIFY_CHANGE_ZONE_HOME";
	static final java.lang.String WZ_E20_VERIFY_CHANGE_ZONE_CERTING = "WZ_E20_VERIFY_CHANGE_ZONE_CERTING";
	static final java.lang.String WZ_E20_SETTING_PLATE = "WZ_E20_SETTING_PLATE";
	static final java.lang.String WZ_E20_VERIFY_CONTACT_SERVER = "WZ_E20_VERIFY_CONTACT_SERVER";
	
	static final java.lang.String WZ_E20_CARPOOL_REBATE_INVITE = "WZ_E20_CARPOOL_REBATE_INVITE";
	static final java.lang.String WZ_E20_PASSENGER_REBATE = "WZ_E20_PASSENGER_REBATE";
	static final java.lang.String WZ_E20_SETTING_ALIPAY = "WZ_E20_SETTING_ALIPAY";
	static final java.lang.String WZ_E20_CARPOOL_DEMAND_NOT_ADD_ALIPAY = "WZ_E20_CARPOOL_DEMAND_NOT_ADD_ALIPAY";
	static final java.lang.String WZ_E20_CARPOOL_DEMAND_RELEASE_LINE = "WZ_E20_CARPOOL_DEMAND_RELEASE_LINE";
	static final java.lang.String WZ_E20_CARPOOL_DEMAND_TEMPORARY_LINE = "WZ_E20_CARPOOL_DEMAND_TEMPORARY_LINE";
	static final java.lang.String WZ_E20_CARPOOL_OWNER_OFFER_HISTORY = "WZ_E20_CARPOOL_OWNER_OFFER_HISTORY";
	static final java.lang.String WZ_E20_CARPOOL_AVATAR_CLICKED = "WZ_E20_CARPOOL_AVATAR_CLICKED";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_ADD_STOP = "WZ_E20_CARPOOL_OFFER_ADD_STOP";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_MATCHED_PASSENGER = "WZ_E20_CARPOOL_OFFER_MATCHED_PASSENGER";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_TEMPORARY_LINE = "WZ_E20_CARPOOL_OFFER_TEMPORARY_LINE";
	static final java.lang.String WZ_E20_CARPOOL_MY_OFFER_HISTORY = "WZ_E20_CARPOOL_MY_OFFER_HISTORY";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_TRACKING_BACK = "WZ_E20_CARPOOL_OFFER_TRACKING_BACK";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_ADD_NEW_LINE = "WZ_E20_CARPOOL_OFFER_ADD_NEW_LINE";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_WOMEN_ONLY = "WZ_E20_CARPOOL_OFFER_WOMEN_ONLY";
	static final java.lang.String WZ_E20_CARPOOL_OFFER_NO_SMOKING = "WZ_E20_CARPOOL_OFFER_NO_SMOKING";
	
	/**
	 * Seven keys here carry PD_ after the prefix; WZ_E20_UNVERIFIED closes the block without it,
	 * so a prefix filter on WZ_E20_PD_ would not include it.
	 */
	static final java.lang.String WZ_E20_PD_PSASSENGER_SELECT_OLD_ADDRESS = "WZ_E20_PD_PSASSENGER_SELECT_OLD_ADDRESS";
	static final java.lang.String WZ_E20_PD_PSASSENGER_SELECT_NEW_ADDRESS = "WZ_E20_PD_PSASSENGER_SELECT_NEW_ADDRESS";
	static final java.lang.String WZ_E20_PD_PSASSENGER_CHAT_SEND_ADDRESS = "WZ_E20_PD_PSASSENGER_CHAT_SEND_ADDRESS";
	static final java.lang.String WZ_E20_PD_CAR_OWNER_PICK_HIM_CONFIRM = "WZ_E20_PD_CAR_OWNER_PICK_HIM_CONFIRM";
	static final java.lang.String WZ_E20_PD_CAR_OWNER_SEE_ORDER_ADDRESS = "WZ_E20_PD_CAR_OWNER_SEE_ORDER_ADDRESS";
	static final java.lang.String WZ_E20_PD_PSASSENGER_ALIPAY_SUCCESS = "WZ_E20_PD_PSASSENGER_ALIPAY_SUCCESS";
	static final java.lang.String WZ_E20_PD_PSASSENGER_DID_CHANGE_COST = "WZ_E20_PD_PSASSENGER_DID_CHANGE_COST";
	static final java.lang.String WZ_E20_UNVERIFIED = "WZ_E20_UNVERIFIED";
	
	static final java.lang.String WZ_E20_HOME_CHAT = "WZ_E20_HOME_CHAT";
	static final java.lang.String WZ_E20_HOME_CHAT_AVATAR = "WZ_E20_HOME_CHAT_AVATAR";
	static final java.lang.String WZ_E20_HOME_CHAT_SHORTCUT = "WZ_E20_EDIT_CHAT_SHORTCUT";
	static final java.lang.String WZ_E20_HOME_MAKE_CALL = "WZ_E20_HOME_MAKE_CALL";
	static final java.lang.String WZ_E20_EDIT_CHAT_SHORTCUT = "WZ_E20_EDIT_CHAT_SHORTCUT";
	static final java.lang.String WZ_E20_CLICK_CHAT_SHORTCUT = "WZ_E20_CLICK_CHAT_SHORTCUT";
	static final java.lang.String WZ_E20_CLICK_CHAT_SHORTCUT_MSG = "WZ_E20_CLICK_CHAT_SHORTCUT_MSG";
	static final java.lang.String WZ_E20_CLICK_CHAT_VOICE = "WZ_E20_CLICK_CHAT_VOICE";
	static final java.lang.String WZ_E20_CLICK_CERT = "WZ_E20_CLICK_CERT";

	static final java.lang.String WZ_E20_PROFILE_CHAT = "WZ_E20_PROFILE_CHAT";
	static final java.lang.String WZ_E20_PROFILE_ZONE_CLICKED = "WZ_E20_PROFILE_ZONE_CLICKED";
	static final java.lang.String WZ_E20_PROFILE_AVATAR_CLICKED = "WZ_E20_PROFILE_AVATAR_CLICKED";
	static final java.lang.String WZ_E20_PROFILE_COMMENT_CLICKED = "WZ_E20_PROFILE_COMMENT_CLICKED";
	
	/**
	 * The SHARE_ and INVITE_ keys use some of the same trailing words yet never share a value, so
	 * the two groups can be told apart by prefix alone.
	 */
	static final java.lang.String WZ_E20_SHARE_MENU = "WZ_E20_SHARE_MENU";
	static final java.lang.String WZ_E20_SHARE_IN_WECHAT = "WZ_E20_SHARE_IN_WECHAT";
	static final java.lang.String WZ_E20_SHARE_IN_WECHAT_FEED = "WZ_E20_SHARE_IN_WECHAT_FEED";
	static final java.lang.String WZ_E20_SHARE_IN_SINA_WEIBO = "WZ_E20_SHARE_IN_SINA_WEIBO";
	static final java.lang.String WZ_E20_SHARE_AFTER_PAY = "WZ_E20_SHARE_AFTER_PAY";

	static final java.lang.String WZ_E20_INVITE_START = "WZ_E20_INVITE_START";
	static final java.lang.String WZ_E20_INVITE_SMS = "WZ_E20_INVITE_SMS";
	static final java.lang.String WZ_E20_INVITE_WECHAT = "WZ_E20_INVITE_WECHAT";
	static final java.lang.String WZ_E20_INVITE_WECHAT_FEED = "WZ_E20_INVITE_WECHAT_FEED";
	static final java.lang.String WZ_E20_INVITE_WEIBO = "WZ_E20_INVITE_WEIBO";

	/**
	 * These last two keys put SHARE at the end rather than right after the prefix, so a match on
	 * WZ_E20_SHARE_ finds the five keys above but not these.
	 */
	static final java.lang.String WZ_E20_CARPOOL_HISTORY_SHARE = "WZ_E20_CARPOOL_HISTORY_SHARE";
	static final java.lang.String WZ_E20_CARPOOL_ORDER_SHARE = "WZ_E20_CARPOOL_ORDER_SHARE";
}
