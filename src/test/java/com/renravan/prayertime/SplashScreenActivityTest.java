/*
 * Launches the splash activity with saved Kochi settings and a fixed default time zone, then reads
 * what it saved and scheduled: times in rising order, one alarm per prayer receiver, the current
 * prayer, adjusted times and 12-hour text. Some tests move the zone and the longitude together, so
 * the current hour falls at a known point in the prayer day.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.renravan.prayertime.misc.Utilities;
import com.renravan.prayertime.receivers.AsrReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The launch screen computes the day's times through its page and saves them. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * The order the day's times must rise in, with Sunset before Magrib.
	 */
	private static final String[] PRAYERS = {"Fajr", "Sunrise", "Zuhr", "Asr", "Sunset", "Magrib", "Isha"};
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * setDefault is global to the JVM, so the device zone is kept here and put back after each
	 * test.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@Before
	public void kochi() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		Utilities.saveSettings(app, "latitude", "9.96");
		Utilities.saveSettings(app, "longitude", "76.33");
		Utilities.saveSettings(app, "calculation", "3");
		Utilities.saveSettings(app, "asrmethod", "0");
		Utilities.saveSettings(app, "timeformat", "0");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	private SplashScreenActivity launch() {
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	private static int minutes(String time) {
		// Reads a two-digit "HH:mm"; for example, "05:18" gives 318.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
	}

	@Test
	public void resumeSavesTheDaysTimesAndSetsTheAlarms() {
		SplashScreenActivity splash = launch();

		int[] times = new int[PRAYERS.length];
		for (int i = 0; i < PRAYERS.length; i++)
			times[i] = minutes(Utilities.getPrayerTimes(app, PRAYERS[i]));
		// Magrib may equal Sunset, as in 18:07 18:07, but every other time must be strictly later
		// than the one before it.
		for (int i = 1; i < PRAYERS.length; i++)
			assertTrue(Arrays.toString(times), PRAYERS[i].equals("Magrib") ? times[i] >= times[i - 1] : times[i] > times[i - 1]);
		// At longitude 76.33 in zone +05:30, Zuhr falls between 12:00 and 12:45.
		assertTrue(times[2] >= 12 * 60 && times[2] <= 12 * 60 + 45);

		List<String> receivers = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
		// Sorted so the order the alarms were set in does not matter; only the five prayer
		// receivers are expected, with none for Sunrise or Sunset.
		receivers.sort(null);
		assertEquals(Arrays.asList(".receivers.AsrReceiver", ".receivers.FajrReceiver", ".receivers.IshaReceiver",
				".receivers.MagribReceiver", ".receivers.ZuhrReceiver"), receivers);

		// Launching asks to stop any adhan that is playing.
		assertEquals(PrayerTimeAzan.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.duas))
				.contains(((TextView) splash.findViewById(R.id.duaTV)).getText().toString()));
	}

	/** A place on the equator, Zuhr near 12:00, where the clock now shows the given hour. */
	private void onTheEquatorAt(int hour) {
		// The zone offset that makes the local hour equal hour, wrapped into -11 to 12. At 20 UTC,
		// hour 16 gives -4, so GMT-04:00; at 02 UTC, 16 gives 14, which wraps to -10.
		int zone = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		zone = zone > 12 ? zone - 24 : zone < -11 ? zone + 24 : zone;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", zone)));
		Utilities.saveSettings(app, "latitude", "0");
		// Fifteen degrees per hour puts the longitude at the zone's center, so solar noon and Zuhr
		// fall near 12:00.
		Utilities.saveSettings(app, "longitude", "" + 15 * zone);
	}

	@Test
	public void thePrayerLastPassedIsCurrentAndEachAlarmIsAhead() {
		// between 16:00 and 17:00 Asr has passed, Magrib not
		onTheEquatorAt(16);
		launch();

		assertEquals("Asr", Utilities.getCurrentPrayer(app));
		// Even the alarms for Fajr, Zuhr and Asr, already passed at 16:00, trigger after now.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void theAdjustmentMovesTheSavedTime() {
		launch();
		int fajr = minutes(Utilities.getPrayerTimes(app, "Fajr"));
		Utilities.setAdjustment(app, "Fajr", "75");
		launch();
		// Each launch computes the time afresh and adds the saved adjustment, so -30 gives fajr -
		// 30, not fajr + 45.
		assertEquals(fajr + 75, minutes(Utilities.getPrayerTimes(app, "Fajr")));
		Utilities.setAdjustment(app, "Fajr", "-30");
		launch();
		assertEquals(fajr - 30, minutes(Utilities.getPrayerTimes(app, "Fajr")));
	}

	@Test
	public void aZuhrMovedPastOneInTwelveHourTextIsStillAhead() {
		onTheEquatorAt(9);
		Utilities.saveSettings(app, "timeformat", "1");
		Utilities.setAdjustment(app, "Zuhr", "90");
		// Zuhr near 12:00 plus 90 minutes is about 13:30, saved as 01:30 in 12-hour text; at 09:00
		// it must still count as ahead, which leaves Sunrise current.
		launch();
		assertEquals("Sunrise", Utilities.getCurrentPrayer(app));
	}

	@Test
	public void pausingIsNotDestroying() {
		List<String> calls = LifecycleCalls.record(app);
		Robolectric.buildActivity(SplashScreenActivity.class).setup().pause();
		assertTrue(calls.toString(), calls.contains("onActivityPaused") && !calls.contains("onActivityDestroyed"));
	}

	@Test
	public void twelveHourTextIsReadAndSaved() {
		Utilities.saveSettings(app, "timeformat", "1");
		launch();

		String asr = Utilities.getPrayerTimes(app, "Asr");
		// In 12-hour text, Asr is saved with a leading zero, for example 03:39.
		assertTrue(asr, asr.matches("0[1-9]:\\d\\d"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AsrReceiver.class.getName())) {
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(alarm.triggerAtTime);
				// The Asr alarm fires at the saved hour plus 12, so the 12-hour text is read as
				// afternoon.
				assertArrayEquals(new int[] {Integer.parseInt(asr.substring(0, 2)) + 12, Integer.parseInt(asr.substring(3))},
						new int[] {at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)});
				return;
			}
		}
		throw new AssertionError("no Asr alarm");
	}

	@Test
	public void aTapOpensThePrayerList() throws InterruptedException {
		SplashScreenActivity splash = launch();
		splash.findViewById(R.id.RelativeLayout01).performClick();
		// The tap's work runs on the prayerTimePage thread; joining it makes sure the start is
		// recorded before the check.
		splash.prayerTimePage.join();
		assertEquals(PrayerTimeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
