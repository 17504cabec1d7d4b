/*
 * Opens a one-to-one chat screen for the user id carried in the launching intent. If no id is
 * given, it starts a user picker first, shows the chat for the picked user, and closes when the
 * picker is cancelled. A chat with the current user is refused with a toast and the screen closes.
 * Before the chat fragment is shown, the target is added to the chat history, and a quick-reply
 * screen can be opened on top when the intent asks for it. Back first closes the input box's
 * custom keyboard if it is open.
 */
package com.zenvetix.tonglou.module.chat.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.KeyboardInputBoxView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.ViewUtil;

public class ChatDetailActivity extends CommonActivity {
	public static final String KEY_O_CARPOOL_DEMAND_INFO = "KEY_O_CARPOOL_DEMAND_INFO";
	public static final String KEY_L_USER_ID = "KEY_L_USER_ID";
	public static final String KEY_B_SHOW_QUICK_REPLY = "KEY_B_SHOW_QUICK_REPLY";
	public static final String KEY_I_CARPOOL_IS_IN_SELECT_PASSENGER_MODE = "KEY_I_CARPOOL_IS_IN_SELECT_PASSENGER_MODE";

	private static final int REQUEST_CODE_SELECT_USER = 10006;
	
	@Override
	protected void checkFirstRun() {
		// A missing extra reads as 0. Only a real target id runs the parent's first-run check; a
		// launch without an id just sets firstRun to false.
		long targetUserId = getIntent().getLongExtra(KEY_L_USER_ID, 0);
		if (targetUserId != 0) {
			super.checkFirstRun();
		} else {
			firstRun = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_chat);

		long targetUserId = getIntent().getLongExtra(KEY_L_USER_ID, 0);
		
		if (targetUserId != 0) {
			// Chatting with yourself is refused, so the screen closes straight away.
			if (targetUserId == ContextManager.getInstance().getCurrentUserId()) {
				ViewUtil.showToastMessage(getActivity(), R.string.can_not_chat_with_user_self);
				finish();
			} else {
				ChatManager.getInstance().addHistoryUser(this, targetUserId);
				show1v1ChatFragment(targetUserId);
			}
		} else {
			// No target was given, so the picker is started and its result comes back through
			// onActivityResult with REQUEST_CODE_SELECT_USER.
			FlowUtil.startChatSelectUser(getActivity(), REQUEST_CODE_SELECT_USER);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_USER) {
				final long userId = data.getLongExtra("userId", 0);
				// The history update and fragment display for the picked user go through
				// runOnAsyncThread rather than running inline here.
				runOnAsyncThread(new Runnable() {
					@Override
					public void run() {
						ChatManager.getInstance().addHistoryUser(getActivity(), userId);
						show1v1ChatFragment(userId);
					}
				});
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled picker leaves no user to chat with, so this screen closes too.
			if (requestCode == REQUEST_CODE_SELECT_USER) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() {
		// Set once the back press has been used to close the custom keyboard, so the default back
		// action is skipped.
		boolean hasHandle = false;
		try {
			View contentView = findViewById(android.R.id.content);
			View inputBoxView = contentView.findViewById(R.id.im_chat_input_box);
			if (inputBoxView instanceof KeyboardInputBoxView) {
				KeyboardInputBoxView keyboardInputBoxView = (KeyboardInputBoxView) inputBoxView;
				if (keyboardInputBoxView.isCustomKeyboardViewShowing()) {
					keyboardInputBoxView.hideAllKeyboardView();
					hasHandle = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!hasHandle) {
			super.onBackPressed();
		}
	}

	private void show1v1ChatFragment(long targetUid) {
		// Nothing is shown once the activity is closing, for example after a cancel or a self-chat
		// refusal.
		if (!isFinishing()) {
			Bundle args = new Bundle();
			args.putLong("KEY_L_USER_UID", targetUid);

			Chat1v1DetailFragment chat1v1DetailFragment = new Chat1v1DetailFragment();
			chat1v1DetailFragment.setArguments(args);
			// commitAllowingStateLoss lets the replace go through even when it runs after the
			// activity's state has been saved, as can happen on the picker-result path.
			getFragmentManager().beginTransaction().replace(R.id.content, chat1v1DetailFragment).commitAllowingStateLoss();

			if ( getIntent().getBooleanExtra(KEY_B_SHOW_QUICK_REPLY, false)) {
				FlowUtil.startChatQuickReply(this, targetUid, true, false);
			}
		}
	}
}
