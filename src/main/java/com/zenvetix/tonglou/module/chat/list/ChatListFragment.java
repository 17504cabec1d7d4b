/*
 * Shows two pages, recent chats and frequent contacts, in one container and switches between them
 * with two tab buttons, dimming the tab that is not active. Each page is built and loaded by its
 * own controller. The history controller also receives chat message update notifications from the
 * moment the view is created until it is destroyed, and both controllers reload on every resume.
 */
package com.zenvetix.tonglou.module.chat.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.NotificationCenter;
import com.zenvetix.tonglou.module.AbstractSlidingPaneContentFragment;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.ViewUtil;

/**
 * The chat tab of the home screen: recent chats (rooms and one-to-one) and frequent contacts,
 * one page shown at a time. The tabs hide while recent chats are being picked for deletion.
 */
public class ChatListFragment extends AbstractSlidingPaneContentFragment {

	private ChatHistoryController historyController;
	private ChatFrequentController frequentController;
	/**
	 * The whole tab bar, hidden while the history list is in its selection mode.
	 */
	private View tabs;
	private View recentTab;
	private View frequentTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_home, container, false);
		CommonActivity activity = (CommonActivity) getActivity();
		ViewGroup pages = (ViewGroup) view.findViewById(R.id.container);
		// Both controllers share the same container, and both page views are added to it; only
		// visibility decides which one is seen.
		historyController = new ChatHistoryController(activity, pages);
		frequentController = new ChatFrequentController(activity, pages);
		pages.addView(historyController.getView());
		pages.addView(frequentController.getView());

		tabs = view.findViewById(R.id.tabs);
		recentTab = view.findViewById(R.id.tab_recent);
		frequentTab = view.findViewById(R.id.tab_frequent);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both tabs, so any click that is not on the recent tab shows
				// the frequent page.
				showPage(v == recentTab);
			}
		};
		recentTab.setOnClickListener(tabListener);
		frequentTab.setOnClickListener(tabListener);
		// Entering the history list's action mode hides the tab bar, and leaving it shows the bar
		// again, so the pages cannot be switched mid-selection.
		historyController.setMultiChoiceModeListener(new ChatHistoryController.IChatHistoryMultiChoiceModeActionListener() {
			@Override
			public void onHistoryListCreateActionMode() {
				tabs.setVisibility(View.GONE);
			}

			@Override
			public void onHistoryListDestoryActionMode() {
				tabs.setVisibility(View.VISIBLE);
			}
		});
		// The recent chats page is the one shown when the view is first created.
		showPage(true);
		// New and changed messages refresh the recent chats while the view exists.
		NotificationCenter.getInstance().registerObserver(historyController, "NOTIFICATION_CHAT_MESSAGE_UPDATE");
		return view;
	}

	/**
	 * The chosen page gets VISIBLE and the other GONE, and the active tab is drawn at alpha 1
	 * against 0.4 for the other.
	 */
	private void showPage(boolean recent) {
		historyController.getView().setVisibility(recent ? View.VISIBLE : View.GONE);
		frequentController.getView().setVisibility(recent ? View.GONE : View.VISIBLE);
		recentTab.setAlpha(recent ? 1f : 0.4f);
		frequentTab.setAlpha(recent ? 0.4f : 1f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtil.updateHomeBadge(getActivity(), getClass());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both pages reload on each resume, not only when the view is first created.
		historyController.reloadView();
		frequentController.reloadView();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so a destroyed view's controller stops
		// getting message updates.
		NotificationCenter.getInstance().removeObserver(historyController);
		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return "聊天";
	}
}
