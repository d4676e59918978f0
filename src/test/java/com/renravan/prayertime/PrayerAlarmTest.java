/*
 * Sets a real alarm through Utilities.setAlarm, fires it from the shadow alarm manager and runs
 * the main looper so the prayer's receiver handles it. It then checks the saved current prayer,
 * the notification and the request to start the adhan service.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renravan.prayertime.misc.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily alarm that Utilities.setAlarm sets for a prayer fires its receiver. */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void fire(String prayer) {
		Utilities.setAlarm(app, "13:05", prayer, 0);
		// Only one alarm is set here, so the next scheduled alarm is that one.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Firing queues the broadcast, and idling the main looper delivers it to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itMarksThePrayerCurrentNotifiesAndStartsTheAdhan() {
		fire("Zuhr");

		assertEquals("Zuhr", Utilities.getCurrentPrayer(app));
		Notification shown = shadowOf(notifications).getNotification(Utilities.YOURAPP_NOTIFICATION_ID);
		assertEquals("PrayerTime Adhan - Zuhr", shown.tickerText.toString());
		// With no notification setting saved, the shown notification carries FLAG_NO_CLEAR.
		assertTrue("Always: not clearable", (shown.flags & Notification.FLAG_NO_CLEAR) != 0);
		Intent adhan = shadowOf(app).getNextStartedService();
		assertEquals(PrayerTimeAzan.class.getName(), adhan.getComponent().getClassName());
		assertEquals("Zuhr", adhan.getStringExtra("prayer"));
	}

	@Test
	public void aSilentPrayerPlaysNothingAndNeverShowsNoNotification() {
		// With both of these saved, the prayer is still made current, but no notification is shown
		// and no service is started.
		Utilities.saveSettings(app, "adhanAsr", "silent");
		Utilities.saveSettings(app, "notifications", "Never");
		fire("Asr");

		assertEquals("Asr", Utilities.getCurrentPrayer(app));
		assertEquals(0, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
