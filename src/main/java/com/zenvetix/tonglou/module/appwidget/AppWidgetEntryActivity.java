/*
 * Entry point for the chat widget. It shows the splash layout with its glint area hidden. A
 * background thread then initializes the managers and routes the user: with no signed-in user it
 * goes to the entry flow, with exactly one recent-order user it opens a 1v1 chat, and otherwise it
 * shows the recent-order user list. The activity finishes once it has routed.
 */
package com.zenvetix.tonglou.module.appwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.business.CarpoolManager;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.business.message.ChatManager;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.util.FlowUtil;

import java.util.List;

public class AppWidgetEntryActivity extends CommonActivity{
	
	/**
	 * Intent extra under which ChatWidgetProvider stores its own simple class name.
	 */
	public final static String KEY_S_FROM = "KEY_S_FROM";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		View glint = findViewById(R.id.glint_area);
		if (glint != null) {
			glint.setVisibility(View.GONE);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Context context = getApplicationContext();
				// ContextManager has to be initialized before getCurrentUser is asked.
				ContextManager.getInstance().init(context);
				
				if (ContextManager.getInstance().getCurrentUser() == null) {
					FlowUtil.startEntry(getActivity());
				} else {
					if (!ContextManager.getInstance().isRunningForground()) {
						FlowUtil.initApp(context);
					}
					
					// CarpoolManager is initialized here, before getUsersOfRecentOrders is called
					// below.
					UserManager.getInstance().init(context);
					ChatManager.getInstance().init(context);
					CarpoolManager.getInstance().init(context);
					
					List<Long> userIds = CarpoolManager.getInstance().getUsersOfRecentOrders();
					// A null, empty or multi-user list goes to the list screen. Only a single id
					// opens the chat directly.
					if (userIds != null && userIds.size() == 1) {
						FlowUtil.startChat1v1(getActivity(), userIds.get(0).longValue(), null, true);
					} else {
						FlowUtil.startRecentOrderUser(getActivity());
					}
				}
				
				AppWidgetEntryActivity.this.finish();
			}
		}).start();
     }
}
