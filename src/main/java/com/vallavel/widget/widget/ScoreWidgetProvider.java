package com.vallavel.widget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.vallavel.adeptsports.MiniSettings;

/**
 * The home-screen score widget: each update (the widget added, or WidgetAlarm) has ScoreService
 * draw the game-day feed's game into the widgets.
 */
public class ScoreWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, ScoreService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.putExtra(ScoreService.GAMEDAY_URL, MiniSettings.getWidgetUpdateUrl(context));
		context.startService(intent);
	}
}
