package com.renravan.prayertime;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.renravan.prayertime.misc.Utilities;

/**
 * The home screen widget. Utilities.updateWidget draws the saved times; its update button draws
 * them again and its open button and icon open the launch screen.
 */
public class PrayerTimeWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Utilities.updateWidget(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (Utilities.UPDATE_ACTION.equals(intent.getAction())) {
			Utilities.updateWidget(context);
		} else if (Utilities.OPEN_ACTION.equals(intent.getAction())) {
			Intent open = new Intent(context, SplashScreenActivity.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		}
	}
}
