/*
 * Holds badge counts for several app areas. It sums the carpool counts into a carpool total and
 * all areas into a sidebar total, persists the zone-user, my and comment counts in preferences,
 * and posts NOTIFICATION_BADGE_CHANGED after each recount. The chat count comes from ChatManager
 * and is recomputed whenever this observer receives NOTIFICATION_CHAT_HAS_NEW_MESSAGE, which
 * initDelegate registers for. Setters change fields only; totals, persistence and the notification
 * follow only when updateBadges runs.
 */
package com.zenvetix.tonglou.business;

import android.content.Context;

import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.util.SharePreferenceUtil;

import java.util.Observable;
import java.util.Observer;

public class BadgeMananger extends AbstractManager implements Observer {
	private static BadgeMananger manager = new BadgeMananger();

	/**
	 * Persisted under KEY_BADGE_ZONE_USER. Like the my and comment counts, it is restored at init,
	 * while the carpool counts start at zero.
	 */
	private int zoneUserBadgeCount;

	private int sidebarBadgeCount;

	private int chatBadgeCount;

	private int carpoolBadgeCount;

	private int myBadgeCount;

	private int commentBadgeCount;

	/**
	 * This count, the matched-passenger count and the offer-order count are never assigned in this
	 * class, so they add zero to the carpool total.
	 */
	private int carpoolMatchedOfferBadgeCount;

	private int carpoolMatchedPassengerBadgeCount;

	private int carpoolOfferOrderBadgeCount;

	private int carpoolPassengerOrderBadgeCount;

	private Context context;

	public static BadgeMananger getInstance() {
		if (manager == null) {
			manager = new BadgeMananger();
		}
		return manager;
	}

	private BadgeMananger() {

	}

	@Override
	protected void initDelegate(Context context) {
		this.context = context;
		zoneUserBadgeCount = (int) SharePreferenceUtil.getLong(context,
				"KEY_BADGE_ZONE_USER", 0L);
		myBadgeCount = (int) SharePreferenceUtil.getLong(context,
				"KEY_BADGE_MY", 0L);
		commentBadgeCount = (int) SharePreferenceUtil.getLong(context,
				"KEY_BADGE_COMMENT", 0L);

		// Recomputes totals and writes the restored values back, posting one badge-changed
		// notification at startup.
		updateChatBadges();

		NotificationCenter.getInstance().registerObserver(this,
				"NOTIFICATION_CHAT_HAS_NEW_MESSAGE");
	}

	@Override
	protected boolean isMemoryReleased() {
		return context == null;
	}

	@Override
	public void clear() {
		// Resets only the passenger-order count. The totals reflect it on the next updateBadges
		// call.
		carpoolPassengerOrderBadgeCount = 0;
	}

	private void updateChatBadges() {
		// Chat contributes at most 1, however many messages are unread.
		chatBadgeCount = ChatManager.getInstance().hasNewChatMessage() ? 1 : 0;
		updateBadges();
	}

	/**
	 * Call after any setter to recompute, persist and notify. Example: chat 1, zone 2, my 0,
	 * comment 3 and passenger orders 1 give carpool 1 and sidebar 7.
	 */
	public void updateBadges() {
		carpoolBadgeCount = carpoolMatchedOfferBadgeCount
				+ carpoolMatchedPassengerBadgeCount
				+ carpoolOfferOrderBadgeCount + carpoolPassengerOrderBadgeCount;

		sidebarBadgeCount = chatBadgeCount + zoneUserBadgeCount
				+ carpoolBadgeCount + myBadgeCount + commentBadgeCount;

		// Only these three counts are persisted; the totals are always recomputed from the parts.
		SharePreferenceUtil.putLong(context, "KEY_BADGE_ZONE_USER",
				zoneUserBadgeCount);
		SharePreferenceUtil.putLong(context, "KEY_BADGE_MY",
				myBadgeCount);
		SharePreferenceUtil.putLong(context, "KEY_BADGE_COMMENT",
				commentBadgeCount);

		NotificationCenter.getInstance().postNotification(
				"NOTIFICATION_BADGE_CHANGED", null);
	}

	public int getSidebarBadgeCount() {
		return sidebarBadgeCount;
	}

	/**
	 * A value set here is overwritten the next time updateBadges runs, as is the carpool total.
	 */
	public void setSidebarBadgeCount(int sidebarBadgeCount) {
		this.sidebarBadgeCount = sidebarBadgeCount;
	}

	public int getCarpoolBadgeCount() {
		return carpoolBadgeCount;
	}

	public void setCarpoolBadgeCount(int carpoolBadgeCount) {
		this.carpoolBadgeCount = carpoolBadgeCount;
	}

	public int getChatBadgeCount() {
		return chatBadgeCount;
	}

	public void setChatBadgeCount(int chatBadgeCount) {
		this.chatBadgeCount = chatBadgeCount;
	}

	public int getZoneUserBadgeCount() {
		return zoneUserBadgeCount;
	}

	public void setZoneUserBadgeCount(int zoneUserBadgeCount) {
		this.zoneUserBadgeCount = zoneUserBadgeCount;
	}

	public int getMyBadgeCount() {
		return myBadgeCount;
	}

	public void setMyBadgeCount(int myBadgeCount) {
		this.myBadgeCount = myBadgeCount;
	}

	public int getCommentBadgeCount() {
		return commentBadgeCount;
	}

	public void setCommentBadgeCount(int commentBadgeCount) {
		this.commentBadgeCount = commentBadgeCount;
	}

	public int getCarpoolOfferOrderBadgeCount() {
		return carpoolOfferOrderBadgeCount;
	}

	public void setCarpoolOfferOrderBadgeCount(int carpoolOfferOrderBadgeCount) {
		// value is ignored
	}

	public int getCarpoolPassengerOrderBadgeCount() {
		return carpoolPassengerOrderBadgeCount;
	}

	public void setCarpoolPassengerOrderBadgeCount(
			int carpoolPassengerOrderBadgeCount) {
		this.carpoolPassengerOrderBadgeCount = carpoolPassengerOrderBadgeCount;
	}

	public int getCarpoolMatchedPassengerBadgeCount() {
		return carpoolMatchedPassengerBadgeCount;
	}

	public void setCarpoolMatchedPassengerBadgeCount(
			int carpoolMatchedPassengerBadgeCount) {
		// value is ignored
	}

	public int getCarpoolMatchedOfferBadgeCount() {
		return carpoolMatchedOfferBadgeCount;
	}

	public void setCarpoolMatchedOfferBadgeCount(
			int carpoolMatchedOfferBadgeCount) {
		// value is ignored
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the chat notification triggers a recount; any other notification this observer
		// receives is ignored.
		if (data instanceof NotificationCenter.INotification
				&& "NOTIFICATION_CHAT_HAS_NEW_MESSAGE"
						.equals(((NotificationCenter.INotification) data).getName())) {
			updateChatBadges();
		}
	}
}
