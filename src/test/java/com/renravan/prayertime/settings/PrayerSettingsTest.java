/*
 * Opens the settings activity with AsyncTasks run inline and a manual location saved. Preferences
 * are driven by calling their change and click listeners directly, idling the main looper after
 * each so dialogs, toasts and started intents can be read. Covers the saved summaries, manual and
 * GPS location, the method choices, notifications, the volume dialog and its player, the adhan
 * file, and the intents the other entries start.
 */
package com.renravan.prayertime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renravan.prayertime.R;
import com.renravan.prayertime.SplashScreenActivity;
import com.renravan.prayertime.filebrowser.AndroidFileBrowser;
import com.renravan.prayertime.misc.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, with its background work run as soon as it is started. */
@RunWith(RobolectricTestRunner.class)
public class PrayerSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the location manager, so tests can switch GPS on or off and supply its last fix.
	 */
	private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private ActivityController<PrayerSettings> controller;
	private PrayerSettings settings;

	@Before
	public void manualLocation() {
		// AsyncTask work runs at once on the calling thread; the executor override is static, so
		// it is reset after each test.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Manual location by default; tests of the GPS path save an empty string instead.
		Utilities.saveSettings(app, "isManual", "true");
	}

	@After
	public void executor() {
		ShadowPausedAsyncTask.reset();
	}

	private PrayerSettings open() {
		controller = Robolectric.buildActivity(PrayerSettings.class).setup();
		settings = controller.get();
		// Runs the work that setup queued before any check is made.
		idle();
		return settings;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CharSequence summary(String key) {
		return settings.findPreference(key).getSummary();
	}

	/** As the list preference's dialog does when an entry is chosen. */
	private void choose(String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		// Mirrors the dialog: the value is set only when the listener accepts it, which is why a
		// refused Automatic leaves the value null.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
			list.setValue(value);
		idle();
	}

	private void click(String key) {
		Preference preference = settings.findPreference(key);
		// Calls the click listener directly, with no view involved.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		idle();
	}

	private AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent started() {
		return shadowOf(settings).getNextStartedActivity();
	}

	private static Location gpsFix() {
		// A GPS-provider fix stamped with the current time.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5074);
		fix.setLongitude(-0.1278);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void itOpensWithTheSavedSettingsSummaries() {
		Utilities.saveSettings(app, "calculation", "2");
		Utilities.saveSettings(app, "asrmethod", "1");
		Utilities.saveSettings(app, "timeformat", "1");
		Utilities.saveSettings(app, "notifications", "Never");
		Utilities.saveSettings(app, "latitude", "21.42");
		Utilities.saveSettings(app, "longitude", "39.83");
		Utilities.saveSettings(app, "address", "Makkah");
		open();

		// Each summary shows the entry for the saved value: method 2 reads ISNA, Asr 1 reads
		// Hanafi and format 1 reads "12 hour".
		assertEquals("ISNA", summary("calculation"));
		assertEquals("Hanafi", summary("asrmethod"));
		assertEquals("12 hour", summary("timeformat"));
		assertEquals("Never", summary("notifications"));
		// The location summary is "Lat: x,\tLng: y", followed by the saved address on a new line.
		assertEquals("Lat: 21.42,\tLng: 39.83\nMakkah", summary("location"));
		assertEquals("time zone = " + Utilities.getTimeZone(app), summary("tzone"));
	}

	private void enterLocation(String latitude, String longitude) {
		// Choosing Manual opens a dialog with latitude and longitude fields.
		choose("location", "Manual");
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.latET)).setText(latitude);
		((EditText) dialog.findViewById(R.id.longET)).setText(longitude);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aManualLocationIsSavedAndTextThatIsNoNumberIsRefused() {
		// An empty isManual lets the manual choice be seen to save "true".
		Utilities.saveSettings(app, "isManual", "");
		open();
		enterLocation("21.42", "39.83");
		assertEquals("21.42", Utilities.getSettings(app, "latitude"));
		assertEquals("39.83", Utilities.getSettings(app, "longitude"));
		assertEquals("true", Utilities.getSettings(app, "isManual"));
		assertTrue(summary("location").toString().startsWith("Lat: 21.42,\tLng: 39.83"));

		enterLocation("north", "39.83");
		// A latitude that is no number is refused with a toast, and the saved latitude stays.
		assertEquals("Invalid location!", ShadowToast.getTextOfLatestToast());
		assertEquals("21.42", Utilities.getSettings(app, "latitude"));
	}

	@Test
	public void automaticAsksForGpsThenForTheSky() {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open();
		choose("location", "Automatic");
		// With GPS off, Automatic is refused and the list keeps no value.
		assertEquals(null, ((ListPreference) settings.findPreference("location")).getValue());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("GPS seems to be disabled"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		choose("location", "Automatic");
		// With GPS on but no fix, the next dialog gives the no-satellites message.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("No GPS satellites reachable."));
	}

	@Test
	public void inAutomaticModeTheLastGpsFixIsSavedWhenTheWatchdogEnds() {
		Utilities.saveSettings(app, "isManual", "");
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix());
		open();
		// A second idle runs the work the first one left queued, after which the last GPS fix is
		// saved.
		idle();
		// The fix is saved rounded to two decimals: 51.5074 becomes 51.51 and -0.1278 becomes
		// -0.13.
		assertEquals("51.51", Utilities.getSettings(app, "latitude"));
		assertEquals("-0.13", Utilities.getSettings(app, "longitude"));
		assertEquals("location updated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMethodIsSavedWithItsSummaryAndBackComputesAgain() {
		open();
		// Value 7 shows Tehran and is saved as the calculation method.
		choose("calculation", "7");
		assertEquals("Tehran", summary("calculation"));
		assertEquals("7", Utilities.getCalculationMethod(app));
		choose("asrmethod", "1");
		assertEquals("1", Utilities.getAsrMethod(app));
		choose("timeformat", "1");
		assertEquals("12 hour", summary("timeformat"));

		// Back starts the splash activity, which computes the times again, and finishes settings.
		settings.onBackPressed();
		assertEquals(SplashScreenActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void notificationsAlwaysShowsTheOngoingOneAndNeverDismissesIt() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		open();
		choose("notifications", "Never");
		// Never shows nothing, and Always posts the ongoing notification, which cannot be cleared.
		assertEquals(0, shadowOf(notifications).size());
		choose("notifications", "Always");
		assertEquals("Always", Utilities.getNotificationSetting(app));
		assertTrue((shadowOf(notifications).getNotification(Utilities.YOURAPP_NOTIFICATION_ID).flags & Notification.FLAG_NO_CLEAR) != 0);
	}

	@Test
	public void theVolumeDialogSavesTheVolumeAndPlaysTheAdhan() {
		// Gives every source a one-second length so the shadow player can prepare and play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open();
		click("adhanVolume");
		View volume = shadowOf(dialog()).getView();
		((SeekBar) volume.findViewById(R.id.volumeSB)).setProgress(50);
		// Moving the bar saves the volume at once, and its label shows the percent.
		assertEquals(50, Utilities.getAdhanVolume_int(app));
		assertEquals("50%", ((TextView) volume.findViewById(R.id.volumeTV)).getText().toString());

		volume.findViewById(R.id.playB).performClick();
		// Play starts the settings screen's own player.
		assertTrue(settings.mp.isPlaying());
	}

	@Test
	public void eachVolumeDialogsPlayerIsReleased() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open();
		click("adhanVolume");
		MediaPlayer first = settings.mp;
		click("testAdhan");
		// Opening the test adhan releases the volume dialog's player first, and destroying the
		// activity releases the second player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = settings.mp;
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void theAdhanFileIsChosenResetAndShared() {
		open();
		click("adhanPath");
		assertEquals(AndroidFileBrowser.class.getName(), started().getComponent().getClassName());
		// Delivers the browser's result as if it had finished with a path, which is then saved.
		shadowOf(settings).receiveResult(new Intent(settings, AndroidFileBrowser.class), Activity.RESULT_OK,
				new Intent().putExtra("adhanPath", "/sdcard/adhan.mp3"));
		assertEquals("/sdcard/adhan.mp3", Utilities.getSettings(app, "adhanPath"));

		click("shareAdhan");
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared stream is a file URI built from the saved path.
		assertEquals(Uri.parse("file:///sdcard/adhan.mp3"), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click("resetAdhan");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the reset saves an empty path.
		assertEquals("", Utilities.getSettings(app, "adhanPath"));

		click("shareAdhan");
		share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a path, sharing sends a text inviting downloads and attaches no stream.
		assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("download adhans at"));
	}

	@Test
	public void theOtherEntriesStartTheirIntents() {
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix());
		open();
		click("email");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// Feedback goes out through a chooser wrapping the mail intent.
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click("issue");
		String report = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The issue report carries the time zone and the last GPS fix at two decimals.
		assertTrue(report, report.contains("TIME ZONE = " + Utilities.getTimeZone(app) + "\nLATITUDE = 51.51\nLONGITUDE =-0.13"));

		click("tzone");
		// The time zone entry opens the system date settings.
		assertEquals(Settings.ACTION_DATE_SETTINGS, started().getAction());
		click("website");
		assertEquals("http://www.salahclock.example", started().getDataString());
		click("donate");
		assertTrue(started().getDataString().startsWith("https://www.paypal.com/"));
		click("download_adhan");
		// Each web entry starts a view intent for its page.
		assertEquals("http://www.adhan-app.example/adhan1.html", started().getDataString());

		click("help");
		// Help loads the bundled help page into a dialog's WebView.
		assertEquals("file:///android_asset/help.htm", shadowOf((WebView) dialog().findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
