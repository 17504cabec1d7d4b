/*
 * Fills the chat home-screen widget so that tapping its icon container starts
 * AppWidgetEntryActivity. The same view and intent are applied to every widget id passed in on
 * each update.
 */
package com.zenvetix.tonglou.module.appwidget.chat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.module.appwidget.AppWidgetEntryActivity;

public class ChatWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.appwidget_chat);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
		// refreshes its extras.
		v.setOnClickPendingIntent(R.id.icon_container, PendingIntent.getActivity(context, 0, getLaunchAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
		appWidgetManager.updateAppWidget(appWidgetIds, v);
	}
	
	private Intent getLaunchAppIntent(Context context) {
		Intent i = new Intent();
		i.putExtra(AppWidgetEntryActivity.KEY_S_FROM, this.getClass().getSimpleName());
		i.setClass(context.getApplicationContext(), AppWidgetEntryActivity.class);
		// NEW_TASK is needed because the start comes from a widget, not an activity. CLEAR_TOP and
		// EXCLUDE_FROM_RECENTS keep this routing screen from piling up or showing in recents.
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
}
