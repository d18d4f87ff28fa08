package com.vallavel.widget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Schedules the next update of the score widgets. One alarm at a time: setting it again replaces
 * the pending one.
 */
public class WidgetAlarm {

	public static void restartAlarmWithInterval(Context context, long intervalMillis) {
		// The update goes to the app's widget providers, with the ids of their widgets.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getAppWidgetIds(context));

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
	}

	private static int[] getAppWidgetIds(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
			if (info.provider.getPackageName().equals(context.getPackageName())) {
				for (int id : manager.getAppWidgetIds(info.provider)) {
					ids.add(id);
				}
			}
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}
