/*
 * Assigns an integer code to each push message name, from 0 up to 46 with two gaps, plus four
 * negative codes. Every code is distinct, so all of them can serve as case labels in one switch,
 * and being compile-time constants they are inlined into callers, which must be recompiled when a
 * number changes.
 */
package com.zenvetix.tonglou.app;

public interface IPushMessageNames {
	static final int TNMessageNameFriendInvite = 1;
	static final int TNMessageNameFriendConfirm = 2;
	static final int TNMessageNameBuddyInvite = 3;
	static final int TNMessageNameBuddyConfirm = 4;
	static final int TNMessageNameImInvite = 5;
	
	static final int TNMessageNameNewCoupon = 6;
	static final int TNMessageNameCountChanged = 7;
	static final int TNMessageNameBuddyRecommend = 8;
	
	/**
	 * Declaration order does not follow the numbers: here 17 comes before 22 and 21, and the
	 * blocks below count down from 16 to 10, so find a free number by value rather than by reading
	 * the last line.
	 */
	static final int TNMessageNameContactJoin = 17;
	
	static final int TNMessageNameAdoreMe = 22;
	static final int TNMessageNameNewZoneUser = 21;
	
	static final int TNMessageNameLunchReply = 18;
	static final int TNMessageNameLunchAgreeReply = 19;
	static final int TNMessageNameLunchThankReply = 20;
	
	static final int TNMessageNameAdminInforms = 16;
	static final int TNMessageNamePoiInforms = 15;
	static final int TNMessageNameReminds = 14;
	static final int TNMessageNameFeedBuddy = 13;
	static final int TNMessageNameFeedLocal = 12;
	static final int TNMessageNameFeedReplyMe = 11;
	static final int TNMessageNameFeedAtMe = 10;
	
	static final int TNMessageNameZoneBroadcast = 25;
	static final int TNMessageNameZoneRemindMessage = 26;

	static final int TNMessageNameSpecialLunchRequest = 24;
	static final int TNMessageNameSpecialPublishMoment = 23;
	
	static final int TNMessageNameActivitySent = 29;
	static final int TNMessageNameNewBadge = 30;
	
	static final int TNMessageNameActivityInfoChaged = 27;
	static final int TNMessageNameFollowedPersonJoinedActivity = 28;
	
	static final int TNMessageMilkTeaMeetDetail = 31;
	static final int TNMessageMilkTeaMeetList = 32;
	static final int TNMessageMilkTeaPreCommit = 33;
	static final int TNMessageMilkTeaCommit = 34;
	static final int TNMessageMilkTeaArrive = 35;
	
	static final int TNMessageNameSystemNotification = 0;
	
	/**
	 * No code is declared for 37, between TNMessageNameCarpoolNewOffer at 36 and
	 * TNMessageNameCarpoolRemindOrder at 38; 9 is likewise undeclared.
	 */
	static final int TNMessageNameCarpoolNewOffer = 36;
	static final int TNMessageNameCarpoolCancelOrder = 39;
	static final int TNMessageNameCarpoolRemindOrder = 38;
	static final int TNMessageNameCarpoolPraiseOrder = 40;
	static final int TNMessageNameCarpoolCompleteProfile = 41;
	static final int TNMessageNameCarpoolAuthFail = 42;
	static final int TNMessageNameCarpoolCompletePay = 43;
	static final int TNMessageNameCarpoolRenewOrder = 44;
	static final int TNMessageNameCarpoolAuthSuccess = 45;
	static final int TNMessageNameCarpoolPassengerDealOrder = 46;
	
	
	/**
	 * These four run from -97 down to -100, outside the non-negative range used above, so they can
	 * never collide with a code from 0 to 46.
	 */
	static final int TNMessageNameEditProfile = -99;
	static final int TNMessageNameOpenApp = -98;
	static final int TNMessageNameNewZoneUsers = -97;
	static final int TNMessageNameLunchSOS = -100;
}
