/*
 * Holds the behavior shared by the driver and passenger entry screens. It refreshes the carpool
 * setting button on every start. From onCreate to onDestroy it observes three NotificationCenter
 * events. It hosts a quick-reply panel that lists users from recent orders. The panel is built in
 * onActivityCreated, once the view exists, and stays hidden until a user lookup finds users in the
 * cache. The subclass type decides whether driver or passenger order users fill the panel, and the
 * subclass layout must contain quick_reply_container.
 */
package com.zenvetix.tonglou.module.carpool;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AdsManager;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.module.carpool.quickreply.QuickReplyController;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class CarpoolEntryFragment extends AbstractSlidingPaneContentFragment implements Observer {

	
	@Override
	public void onStart() {
		super.onStart();
		updateCarpoolSettingButton();
	}

	/**
	 * The null check lets a layout leave out the carpoolSetting view. A push setting of "0" shows
	 * the off icon, and any other value, including null, shows the on icon.
	 */
	private void updateCarpoolSettingButton() {
		ImageView carpoolSettingButton = (ImageView) getView().findViewById(R.id.carpoolSetting);
		if (carpoolSettingButton != null) {
			carpoolSettingButton.setImageResource("0".equals(ContextManager.getInstance().getCurrentUser().getReceiveCarpoolPush())?R.drawable.carpool_setting_off:R.drawable.carpool_setting_on);
			carpoolSettingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FlowUtil.startCarpoolSetting(getActivity());
				}
			});

		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is created by now, which initQuickReplyController needs because it looks up the
		// container through getView().
		initQuickReplyController();
	}


  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These registrations pair with the removeObserver call in onDestroy. Popup ads are
		// requested once here and again each time NOTIFICATION_NEW_ADS arrives.
		NotificationCenter.getInstance().registerObserver(this,
				"NOTIFICATION_CHAT_MESSAGE_UPDATE");
		NotificationCenter.getInstance().registerObserver(this,
				"NOTIFICATION_RELATED_USERS_UPDATE");
		NotificationCenter.getInstance().registerObserver(this,
				"NOTIFICATION_NEW_ADS");
		AdsManager.getInstance().showPopupAds(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Payloads that are not INotification are ignored. Related-user updates rebuild the
		// panel's user list, chat updates refresh its badge, and new ads trigger the popup again.
		if (data instanceof NotificationCenter.INotification) {
			NotificationCenter.INotification notify = (NotificationCenter.INotification) data;
			if ("NOTIFICATION_RELATED_USERS_UPDATE".equals(notify.getName())) {
				checkQuickReplyUsers();
			} else if ("NOTIFICATION_CHAT_MESSAGE_UPDATE".equals(notify.getName())) {
				updateQuickReplyBadge();
			} else if ("NOTIFICATION_NEW_ADS".equals(notify.getName())) {
				AdsManager.getInstance().showPopupAds(this);
			}
		}

	}

	private void updateQuickReplyBadge() {
		// The controller is null until onActivityCreated, so chat updates that arrive earlier are
		// dropped.
		if (quickReplyController != null) {
			quickReplyController.updateBadge();
		}
	}

	/**
	 * Created once in initQuickReplyController and read by the notification handlers; null before
	 * the activity is created.
	 */
	private QuickReplyController quickReplyController;

	private void initQuickReplyController() {
		View v = getView();
		quickReplyController = new QuickReplyController(v.getContext());

		FrameLayout container = (FrameLayout) v.findViewById(R.id.quick_reply_container);
		// The panel fills its container but starts GONE, so it appears only after
		// checkQuickReplyUsers finds at least one cached user.
		container.addView(quickReplyController.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		quickReplyController.getView().setVisibility(View.GONE);
		// Routes the panel's four item actions to the profile, quick-reply chat, one-to-one chat
		// and call flows; only the quick-reply action also logs an event.
		quickReplyController.setQuickReplyItemEventListener(new QuickReplyController.IQuickReplyItemEventListener() {

			@Override
			public void onUserAvatarClicked(UserInfoBean user) {
				FlowUtil.startUserProfile(getActivity(), user.getUserId());
			}

			@Override
			public void onQuickReplyClicked(UserInfoBean user) {
				FlowUtil.startChatQuickReply(getActivity(), user.getUserId(), false, true);
				Logger.logEvent("WZ_E20_CLICK_CHAT_SHORTCUT", getActivity());
			}

			@Override
			public void onMessageClicked(UserInfoBean user) {
				FlowUtil.startChat1v1(getActivity(), user.getUserId());
			}

			@Override
			public void onCallClicked(UserInfoBean user) {
				FlowUtil.startCall(getActivity(), user.getMobile());
			}
		});

		// Fills the panel right away instead of waiting for the first related-users notification.
		checkQuickReplyUsers();
	}

	private void checkQuickReplyUsers() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (quickReplyController != null) {
					final List<Long> userIds = new ArrayList<Long>();
					// The ID source depends on the concrete subclass. A subclass that is neither
					// driver nor passenger gets an empty list, and its panel stays hidden.
					if (CarpoolEntryFragment.this instanceof CarpoolDriverEntryFragment) {
						userIds.addAll(CarpoolManager.getInstance().getUsersOfRecentOrdersAsDriver());
					}
					if (CarpoolEntryFragment.this instanceof CarpoolPassengerEntryFragment) {
						userIds.addAll(CarpoolManager.getInstance().getUsersOfRecentOrdersAsPassenger());
					}
					// With no recent-order users, the panel is hidden and no fetch is made.
					if (userIds.size() == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								quickReplyController.getView().setVisibility(View.GONE);
								
							}
						});

					} else {
						UserManager.getInstance().fetchUsers(getActivity(), userIds, false, new AbstractManager.INetworkDataListener<Map<Long, UserInfoBean>>() {

							@Override
							public void actionFinish(boolean success, Map<Long, UserInfoBean> result, HttpResponse response) {
								final List<UserInfoBean> users = new ArrayList<UserInfoBean>();
								for (Long id : userIds) {
									UserInfoBean cached = UserManager.getInstance().getCachedUser(id);
									if (cached != null) {
										users.add(cached);
									}
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (users.size() == 0) {
											quickReplyController.getView().setVisibility(View.GONE);
										} else {
											quickReplyController.getView().setVisibility(View.VISIBLE);
											quickReplyController.updateUi(users);
											
											// Animates the panel's alpha to fully opaque after it
											// is made visible.
											quickReplyController.getView().animate().alpha(1f);
										}
									}
								});

							}
						});
					}
				}
			}
		});
	}

}
