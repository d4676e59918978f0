/*
 * Saves a full day of times with Asr current, builds the list activity and drives it through its
 * adapter, dialogs and menu, checking what is saved, drawn or started. Dialogs are read from
 * ShadowDialog after the main looper is idled. Started intents are read from the activity's shadow
 * one at a time.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renravan.prayertime.misc.Utilities;
import com.renravan.prayertime.settings.PrayerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The prayer list: its rows, adhan modes, adjustments, sharing and menu. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeActivityTest {

	/**
	 * Row order of the list, in which Magrib comes before Sunset.
	 */
	private static final String[] PRAYERS = {"Fajr", "Sunrise", "Zuhr", "Asr", "Magrib", "Sunset", "Isha"};
	private final Application app = RuntimeEnvironment.getApplication();
	private PrayerTimeActivity activity;
	private ListView list;

	@Before
	public void open() {
		// Saved before setup so the activity opens on a full day, with Asr (row 3) as the current
		// prayer.
		String[] times = {"05:18", "06:34", "12:20", "15:39", "18:07", "18:07", "19:18"};
		for (int i = 0; i < PRAYERS.length; i++)
			Utilities.savePrayerTimes(app, PRAYERS[i], times[i]);
		Utilities.saveCurrentPrayer(app, "Asr");
		activity = Robolectric.buildActivity(PrayerTimeActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.prayerLV);
	}

	private View row(int position) {
		// Asks the adapter for a fresh view each time, so a row reflects data changed since the
		// last draw.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private AlertDialog latest() {
		// Idling first runs queued main-thread work, so a dialog the last action asked for is
		// shown before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void itListsTheSavedTimesHighlightsTheCurrentAndShowsHelpOnce() {
		for (int i = 0; i < PRAYERS.length; i++)
			assertEquals(PRAYERS[i], text(row(i), R.id.prayerTV));
		assertEquals("15:39", text(row(3), R.id.prayertimeTV));
		// Only the current prayer's time and marker are green, while row 2 stays white.
		assertEquals(Color.GREEN, ((TextView) row(3).findViewById(R.id.prayertimeTV)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((ColorDrawable) row(3).findViewById(R.id.currentIV).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) row(2).findViewById(R.id.prayertimeTV)).getCurrentTextColor());

		WebView help = (WebView) latest().findViewById(R.id.webView);
		assertEquals("file:///android_asset/help.htm", shadowOf(help).getLastLoadedUrl());
		// A second launch adds no help dialog, so help is shown only on the first launch.
		Robolectric.buildActivity(PrayerTimeActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(Utilities.YOURAPP_NOTIFICATION_ID);
		assertTrue((ongoing.flags & Notification.FLAG_NO_CLEAR) != 0);

		// A lone ACTION_DOWN is enough for the website text to start its link.
		activity.findViewById(R.id.websiteTV).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("http://www.salahclock.example", started().getDataString());
	}

	@Test
	public void aTapChoosesTheAdhanModeButNotForSunrise() {
		AlertDialog help = latest();
		list.performItemClick(row(1), 1, 1);
		// Tapping Sunrise opens nothing, so the latest dialog is still the help dialog.
		assertSame(help, latest());

		list.performItemClick(row(0), 0, 0);
		// Item 1 of the mode dialog is saved as "vibrate" under "adhanFajr", and the row's icon
		// turns to vibrate1.
		shadowOf(latest()).clickOnItem(1);
		assertEquals("vibrate", Utilities.getSettings(app, "adhanFajr"));
		assertEquals(R.drawable.vibrate1, shadowOf(row(0).findViewById(R.id.adhanIV).getBackground()).getCreatedFromResId());
	}

	private void adjustAsr(String minutes) {
		// The long-click listener returns true, consuming the event, and opens the minutes dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(3), 3, 3));
		AlertDialog dialog = latest();
		((EditText) shadowOf(dialog).getView()).setText(minutes);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLongTapAdjustsThePrayerTime() {
		adjustAsr("15");
		assertEquals(15, Utilities.getAdjustment(app, "Asr"));
		// The saved 15:39 plus 15 minutes gives 15:54.
		assertEquals("15:54", text(row(3), R.id.prayertimeTV));

		// Entering 15 again keeps 15:54, so a new value replaces the old adjustment rather than
		// adding to it; text that is no number leaves it as it was.
		adjustAsr("15");
		assertEquals("15:54", text(row(3), R.id.prayertimeTV));
		adjustAsr("soon");
		assertEquals("15:54", text(row(3), R.id.prayertimeTV));
	}

	@Test
	public void pausingIsNotDestroying() {
		List<String> calls = LifecycleCalls.record(app);
		// pause is the last step here, so destroyed must not appear among the recorded calls.
		Robolectric.buildActivity(PrayerTimeActivity.class).setup().pause();
		assertTrue(calls.toString(), calls.contains("onActivityPaused") && !calls.contains("onActivityDestroyed"));
	}

	private void share(int option) {
		shadowOf(activity).clickMenuItem(PrayerTimeActivity.SHARE_OPTION);
		shadowOf(latest()).clickOnItem(option);
	}

	@Test
	public void shareSendsTheTimesByEmailOrGmail() {
		// Option 1 opens a chooser whose text has one "Name : time" line per prayer.
		share(1);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Fajr : 05:18\n") && text.contains("Isha : 19:18\n"));

		share(2);
		// With nothing resolving to Gmail, option 2 only shows a toast.
		assertEquals(app.getString(R.string.unable_to_share_via_gmail), ShadowToast.getTextOfLatestToast());

		ResolveInfo gmail = new ResolveInfo();
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.packageName = "com.google.android.gm";
		gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		gmail.activityInfo.applicationInfo = app.getApplicationInfo();
		gmail.activityInfo.applicationInfo.packageName = "com.google.android.gm";
		// Once a Gmail activity resolves for plain-text ACTION_SEND, option 2 starts its compose
		// activity directly.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
		share(2);
		assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"), started().getComponent());
	}

	@Test
	public void theMenuShowsHelpOpensSettingsAndExits() {
		Dialog first = latest();
		shadowOf(activity).clickMenuItem(PrayerTimeActivity.ABOUT_OPTION);
		assertNotNull(latest().findViewById(R.id.webView));
		// About opens a new help dialog rather than showing the first one again.
		assertFalse(first == latest());

		shadowOf(activity).clickMenuItem(PrayerTimeActivity.SETTINGS_OPTION);
		assertEquals(PrayerSettings.class.getName(), started().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(PrayerTimeActivity.EXIT_OPTION);
		// Exit finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
