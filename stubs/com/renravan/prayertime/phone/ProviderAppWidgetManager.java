package com.renravan.prayertime.phone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the phone's widget host, not app code: Robolectric's ShadowAppWidgetManager draws
 * only the updates sent to widget ids, while a phone also draws those sent to a provider, as
 * Utilities.updateWidget sends them. Registered in src/test/resources/robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ProviderAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
