/*
 * Saves two times with Asr current, adds a widget through the shadow widget manager and reads the
 * views it drew. The buttons are clicked and the main looper idled so their broadcasts reach
 * onReceive.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renravan.prayertime.misc.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen widget shows the saved times; its buttons update it and open the app. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private int widget;

	@Before
	public void addWidget() {
		Utilities.savePrayerTimes(app, "Fajr", "05:18");
		Utilities.savePrayerTimes(app, "Asr", "15:39");
		Utilities.saveCurrentPrayer(app, "Asr");
		// createWidget runs onUpdate, which draws the saved times, so they must be saved
		// beforehand.
		widget = widgets.createWidget(PrayerTimeWidget.class, R.layout.widget);
	}

	/**
	 * Looks the view up in the widget's current views on each call, so a redraw is seen.
	 */
	private TextView text(int id) {
		return (TextView) widgets.getViewFor(widget).findViewById(id);
	}

	@Test
	public void itShowsTheSavedTimesWithTheCurrentPrayerInGreen() {
		assertEquals("05:18", text(R.id.fajrprayerTimeTV).getText().toString());
		assertEquals(Color.WHITE, text(R.id.fajrprayerTimeTV).getCurrentTextColor());
		assertEquals("15:39", text(R.id.asrprayerTimeTV).getText().toString());
		assertEquals(Color.GREEN, text(R.id.asrprayerTimeTV).getCurrentTextColor());
		assertEquals(Color.GREEN, text(R.id.asrprayerTV).getCurrentTextColor());
		// The label reads Dhuhr although the saved key is Zuhr, and it needs no saved time.
		assertEquals("Dhuhr", text(R.id.zuhrprayerTV).getText().toString());
	}

	@Test
	public void itsButtonsDrawItAgainAndOpenTheLaunchScreen() {
		Utilities.savePrayerTimes(app, "Asr", "16:29");
		// The update button's broadcast carries UPDATE_ACTION; once it is delivered, the widget is
		// drawn again with the new Asr time.
		widgets.getViewFor(widget).findViewById(R.id.updateB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("16:29", text(R.id.asrprayerTimeTV).getText().toString());

		View open = widgets.getViewFor(widget).findViewById(R.id.openappB);
		// The open button's broadcast carries OPEN_ACTION, and onReceive starts
		// SplashScreenActivity in a new task.
		open.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
