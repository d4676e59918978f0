/*
 * Static helpers built around the default SharedPreferences file. They store and read settings,
 * prayer times, the current prayer, per-prayer minute adjustments and volumes. They set daily
 * repeating alarms that go to one receiver per prayer, start and stop the azan service, post or
 * cancel a single notification, and redraw the home-screen widget from stored times. The stored
 * values are the state these methods share. For example, savePrayerTimes and saveCurrentPrayer
 * must run before updateWidget or show_notification can show values, and setMaxVolume must run
 * before restoreVolume has a volume to put back.
 */
package com.renravan.prayertime.misc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renravan.prayertime.PrayerTimeAzan;
import com.renravan.prayertime.PrayerTimeWidget;
import com.renravan.prayertime.R;
import com.renravan.prayertime.SplashScreenActivity;
import com.renravan.prayertime.receivers.AsrReceiver;
import com.renravan.prayertime.receivers.FajrReceiver;
import com.renravan.prayertime.receivers.IshaReceiver;
import com.renravan.prayertime.receivers.MagribReceiver;
import com.renravan.prayertime.receivers.ZuhrReceiver;

import java.math.BigDecimal;
import java.util.Calendar;

public class Utilities {

	public Utilities() {

	}

	/**
	 * commit writes the value synchronously before returning, so a read right after sees it.
	 */
	public static void saveSettings(Context _context, String _key,
			String _value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(_key, _value);

		editor.commit();
	}

	/**
	 * A missing key returns "". Callers such as start_azan and the list adapter treat "" as the
	 * default choice.
	 */
	public static String getSettings(Context _context, String _key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		return settings.getString(_key, "");
	}

	/**
	 * The key is stored with a "time" suffix, e.g. "Fajr" becomes "Fajrtime". getPrayerTimes reads
	 * it back with the same suffix.
	 */
	public static void savePrayerTimes(Context _context, String _key,
			String _value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(_key + "time", _value);

		editor.commit();
	}

	public static String getPrayerTimes(Context _context, String _key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		return settings.getString(_key + "time", "");

	}

	/**
	 * The name stored here is what the adapter, updateWidget and callers compare against, ignoring
	 * case.
	 */
	public static void saveCurrentPrayer(Context _context, String _value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("currentprayer", _value);

		editor.commit();
	}

	public static String getCurrentPrayer(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		return settings.getString("currentprayer", "");
	}

	/**
	 * Plays nothing unless the ringer mode is normal, and nothing unless this prayer's setting is
	 * "adhan" or unset. Vibrate, beep and silent are handled by the notification instead.
	 */
	public static void start_azan(Context _context, String prayer) {
		ComponentName name = null;

		String azan = Utilities.getSettings(_context, "adhan" + prayer);

		AudioManager audio = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);

		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) // not
																		// silent
																		// mode
		{

			if ("adhan".equalsIgnoreCase(azan) || "".equalsIgnoreCase(azan)) // adhan
																				// or
																				// default
			{
				Intent i = new Intent(_context, PrayerTimeAzan.class);
				i.putExtra("prayer", prayer);
				// The prayer name goes along as the "prayer" extra. startService returns null when
				// no matching service is found, and that case is only logged.
				name = _context.startService(i);

				// check if service started
				if (name == null)
					Log.e("Prayer Time", "ERR :: Azan not started");
			}

		}

	}

	/**
	 * The player for the saved "adhanPath", or for the bundled R.raw.azan1 when none is saved or
	 * the file cannot be set or prepared.
	 */
	public static MediaPlayer createAdhanPlayer(Context _context) {
		String adhanPath = getSettings(_context, "adhanPath");
		if (!adhanPath.equalsIgnoreCase("")) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(adhanPath);
				mp.prepare();
				return mp;
			} catch (Exception e) {
				// The partly set-up player is released before the method falls back to the bundled
				// sound.
				mp.release();
			}
		}
		return MediaPlayer.create(_context, R.raw.azan1);
	}

	/**
	 * The intent names the same service class that start_azan starts.
	 */
	public static void stop_azan(Context _context) {
		Intent i = new Intent(_context, PrayerTimeAzan.class);
		_context.stopService(i);
	}

	/**
	 * Parses "H:MM" text and schedules a daily RTC_WAKEUP alarm for the receiver that matches the
	 * prayer. when moves the date by that many days, e.g. 1 for tomorrow. If the text has no
	 * colon, substring throws, and the catch only logs the error.
	 */
	public static void setAlarm(Context _context, String html, String prayer,
			int when) {

		Calendar cal = Calendar.getInstance();
		String timeFormat = getTimeFormat(_context);

		try {

			int hour = Integer
					.parseInt(html.substring(0, html.indexOf(":")));
			// Exactly two characters after the colon are read as minutes, so "5:30 PM" gives 30.
			int minute = Integer.parseInt(html.substring(
					html.indexOf(":") + 1, html.indexOf(":") + 3));

			cal.add(Calendar.DAY_OF_YEAR, when);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);

			
			//change 12H format to 24 hour
			if (timeFormat.equalsIgnoreCase("1")) { // if 12 hr format
				
				// check for Zuhr
				if ("Fajr".equalsIgnoreCase(prayer) ||
						"Sunrise".equalsIgnoreCase(prayer)) {
					//if it is Fajr, no change in time format
				} else if ("Zuhr".equalsIgnoreCase(prayer)) {
					// zuhr prayer time might start from 12pm
					if (hour != 12) {
						// In 12-hour mode, Fajr and Sunrise keep their hour. Zuhr adds 12 unless
						// the hour is already 12, and every other prayer adds 12. For example, Asr
						// "4:45" becomes 16:45 and Zuhr "12:10" stays 12:10.
						hour = hour + 12; //if prayer time starts not at 12pm
						
					}

				} else {
					hour = hour + 12;
				}

			}
			
			// The hour is set after the 12-hour conversion, on the date already moved by when.
			cal.set(Calendar.HOUR_OF_DAY, hour);
			
			

			AlarmManager mgr = (AlarmManager) _context
					.getSystemService(Context.ALARM_SERVICE);

			Intent i = null;

			// get current namaz
			if ("Fajr".equalsIgnoreCase(prayer))
				i = new Intent(_context, FajrReceiver.class);
			else if ("zuhr".equalsIgnoreCase(prayer))
				i = new Intent(_context, ZuhrReceiver.class);
			else if ("asr".equalsIgnoreCase(prayer))
				i = new Intent(_context, AsrReceiver.class);
			else if ("magrib".equalsIgnoreCase(prayer))
				i = new Intent(_context, MagribReceiver.class);
			else
				i = new Intent(_context, IshaReceiver.class);

			// The PendingIntent is unique per receiver class, so cancel only removes the earlier
			// alarm for this prayer. Any name not matched above, Sunrise included, goes to
			// IshaReceiver.
			PendingIntent pi = PendingIntent.getBroadcast(_context, 0, i, 0);
			// first cancel prev set one, and then set new alarm
			mgr.cancel(pi);
			// The alarm repeats at the same clock time every day.
			mgr.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pi);

		} catch (Exception e) {
			// A failure in parsing or scheduling is only logged, and no alarm is set.
			Log.e("Prayer Time", "ERR :: " + e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	// show notification
	public static void show_notification(Context _context, String namaz) {
		// Mode "Never" skips everything. "Always" also makes the notification impossible to swipe
		// away, and any other value shows a normal one.
		String mode = getNotificationSetting(_context); // get setting
														// notification
														// setting
		// notification should be shown
		if (!mode.equalsIgnoreCase("Never")) {
			// sunrise and sunset are shown as the prayer before them

			if (namaz.equalsIgnoreCase("Sunrise"))
				namaz = "Fajr";
			if (namaz.equalsIgnoreCase("Sunset"))
				namaz = "Magrib";

			int icon = R.drawable.icon;// icon from resources

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) _context
					.getSystemService(ns);

			// The ticker and title use the prayer name after Sunrise and Sunset were remapped, and
			// so does the adhan setting lookup below.
			CharSequence tickerText = "PrayerTime Adhan - " + namaz;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = "Prayer Time - " + namaz;

			// The text shows the next prayer and its stored time. For example, Asr gives "Next
			// Magrib" plus the saved Magribtime, or just "Next " when the name is unknown.
			String nextPrayer = getNextPrayer(_context, namaz);

			String nextPrayerTime = Utilities.getPrayerTimes(_context,
					nextPrayer);
			
			CharSequence contentText = "Next " + nextPrayer + " "
					+ nextPrayerTime;
			
			
			Intent notificationIntent = new Intent(_context,
					SplashScreenActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(_context, 0,
					notificationIntent, 0);

			notification.setLatestEventInfo(_context, contentTitle,
					contentText, contentIntent);

			// setting (play sound or not?)
			String azan = getSettings(_context, "adhan" + namaz);
			// Silent adds only lights and vibrate adds vibration. "adhan" adds nothing, because
			// start_azan plays the sound. An unset or other value, such as beep, uses DEFAULT_ALL.
			if ("silent".equalsIgnoreCase(azan))
				notification.defaults |= Notification.DEFAULT_LIGHTS; // only
																		// lights
			else if ("vibrate".equalsIgnoreCase(azan))
				notification.defaults |= Notification.DEFAULT_VIBRATE;// vibrate
			else if ("adhan".equalsIgnoreCase(azan)) {
				// adhan is played by the azan service
			} else
				notification.defaults |= Notification.DEFAULT_ALL; // all

			// based on setting
			if (mode.equalsIgnoreCase("Always"))
				notification.flags = Notification.FLAG_NO_CLEAR;

			// A fixed id is used, so each call replaces the previous notification, and
			// dismiss_notification removes it. With mode Always the flags were set to
			// FLAG_NO_CLEAR, replacing any flags set before.
			mNotificationManager.notify(YOURAPP_NOTIFICATION_ID, notification);
		}

	}

	/**
	 * Fixed cycle: Fajr, Zuhr, Asr, Magrib, Isha, then back to Fajr. Sunrise leads to Zuhr and
	 * Sunset to Isha. Any other name, including differently spelled ones, returns "".
	 */
	public static String getNextPrayer(Context _context, String currentPrayer) {
		String nextPrayer = "";

		if (currentPrayer.equalsIgnoreCase("Fajr"))
			nextPrayer = "Zuhr";
		else if (currentPrayer.equalsIgnoreCase("Zuhr"))
			nextPrayer = "Asr";
		else if (currentPrayer.equalsIgnoreCase("Asr"))
			nextPrayer = "Magrib";
		else if (currentPrayer.equalsIgnoreCase("Magrib"))
			nextPrayer = "Isha";
		else if (currentPrayer.equalsIgnoreCase("Isha"))
			nextPrayer = "Fajr";
		else if (currentPrayer.equalsIgnoreCase("Sunrise"))
			nextPrayer = "Zuhr";
		else if (currentPrayer.equalsIgnoreCase("Sunset"))
			nextPrayer = "Isha";

		// The names returned here are also the keys getPrayerTimes uses.
		return nextPrayer;
	}

	public static void dismiss_notification(Context _context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) _context
				.getSystemService(ns);

		// Cancels by the same id that show_notification posts with.
		mNotificationManager.cancel(YOURAPP_NOTIFICATION_ID);
	}

	/**
	 * Going through Double.toString rounds the printed decimal instead of the binary value. For
	 * example, round(2.345, 2) gives 2.35 with half-up.
	 */
	public static double round(double value, int places) {
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static String getAsrMethod(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Like the getters below, this returns a stored string, with "0" as the default.
		return settings.getString("asrmethod", "0");

	}

	public static String getAzanStyle(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Defaults to "adhan" when unset.
		return settings.getString("azanstyle", "adhan");

	}

	public static String getTimeFormat(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// "1" means 12-hour format; setAlarm checks for exactly that value.
		return settings.getString("timeformat", "0");
	}

	public static String getNotificationSetting(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Defaults to "Always", so notifications show and cannot be cleared until set otherwise.
		return settings.getString("notifications", "Always");
	}

	public static String getCalculationMethod(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Defaults to "3" when unset.
		return settings.getString("calculation", "3"); // get saved
	}

	/**
	 * Reads the minute offset stored under the lowercased key plus "adjustment", e.g. "Fajr"
	 * becomes "fajradjustment". It returns 0 when the key is unset or the text is not an integer.
	 */
	public static int getAdjustment(Context _context, String key) {
		int adjustment = 0;
		String key1 = key.toLowerCase(); // make sure key is in lowercase

		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(_context);

			// get value
			String returnValue = settings
					.getString(key1 + "adjustment", "0");

			try {
				adjustment = Integer.parseInt(returnValue);
			} catch (Exception e) {
				// nothing to do here
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return adjustment;
	}

	/**
	 * Writes under the same lowercased key form that getAdjustment reads, so the case of the
	 * prayer name does not matter.
	 */
	public static void setAdjustment(Context _context, String _key,
			String _value) {
		String key1 = _key.toLowerCase();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(key1 + "adjustment", _value); // save value +
														// appended adjustment
														// to value starting
														// with prayer to
														// differentiate between
														// adjustment get set
														// and simple get set
		editor.commit();
	}

	/**
	 * Also saves the "timezonevalue" setting as a side effect.
	 */
	public static String getTimeZone(Context _context) {
		return fetch_timeZone(_context);
	}

	// get device timezone offset in hours
	public static String fetch_timeZone(Context myAct) {
		Calendar mCal = Calendar.getInstance();
		// Zone and DST offsets in milliseconds are integer-divided down to minutes, then divided
		// by 60 into hours. For example, +5:30 gives 19800000 ms, then 330 minutes, then 5.5.
		double timezone = ((mCal.get(Calendar.ZONE_OFFSET) + mCal
				.get(Calendar.DST_OFFSET)) / (60 * 1000)) / 60D;

		// Stored as "GMT" plus the decimal hours, e.g. "GMT5.5" or "GMT-5.0". The same number is
		// returned as text.
		saveSettings(myAct, "timezonevalue", "GMT" + timezone);

		return timezone + "";
	}

	public static void restoreVolume(Context _context) {
		// Uses the volume that setMaxVolume saved. If nothing was stored it reads 0, which mutes
		// the music stream.
		int prevVolume = Utilities.get_currentVolume_int(_context);

		AudioManager audio = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);

		// set to previous setting
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, prevVolume, 0);

	}

	/**
	 * The current music volume is saved before it is changed, so restoreVolume can put it back.
	 */
	public static void setMaxVolume(Context _context) {
		AudioManager mAudioManager = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);

		// store current volume first for restoring later
		Utilities.store_currentVolume_int(_context);

		int progress = getAdhanVolume_int(_context);
		// The adhan volume is a percentage of the stream maximum, cut down to an int. For example,
		// 50% of 15 is 7.5, which becomes 7, and the default 100 gives the full maximum.
		double volume = ((double) progress / 100)
				* mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
				0);

	}

	/**
	 * Stored as an int under "currentVolume", apart from the string settings.
	 */
	public static void store_currentVolume_int(Context _context) {
		AudioManager audio = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);

		int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("currentVolume", vol);

		editor.commit();
	}

	public static int get_currentVolume_int(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		return settings.getInt("currentVolume", 0);

	}

	public static void setAdhanVolume_int(Context _context, int vol) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("adhanVolume", vol);

		editor.commit();
	}

	/**
	 * Percentage from 0 to 100, with 100 when unset.
	 */
	public static int getAdhanVolume_int(Context _context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(_context);

		return settings.getInt("adhanVolume", 100);

	}

	/**
	 * Redraws every row of the widget from stored times. The current prayer's name and time turn
	 * green and the others white. An unset current prayer reads as "", so every row is white.
	 */
	public static void updateWidget(Context _context) {
		String current = Utilities.getCurrentPrayer(_context);

		// Getting reference to the home screen's widget layout file
		RemoteViews updateViews = new RemoteViews(_context.getPackageName(),
				R.layout.widget);

		// updating fields of each prayer time, current prayer in green

		updateViews.setTextViewText(R.id.fajrprayerTV, "Fajr");
		updateViews.setTextViewText(R.id.fajrprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Fajr"));

		if(current.equalsIgnoreCase("Fajr")){
			updateViews.setTextColor(R.id.fajrprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.fajrprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.fajrprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.fajrprayerTV,Color.WHITE);
		}
		
		updateViews.setTextViewText(R.id.sunriseprayerTV, "Sunrise");
		updateViews.setTextViewText(R.id.sunriseprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Sunrise"));

		if(current.equalsIgnoreCase("Sunrise")){
			updateViews.setTextColor(R.id.sunriseprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.sunriseprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.sunriseprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.sunriseprayerTV,Color.WHITE);
		}
		
		
		// The label shows "Dhuhr", but the stored time and the current-prayer check use the key
		// "Zuhr".
		updateViews.setTextViewText(R.id.zuhrprayerTV, "Dhuhr");
		updateViews.setTextViewText(R.id.zuhrprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Zuhr"));
		
		if(current.equalsIgnoreCase("Zuhr")){
			updateViews.setTextColor(R.id.zuhrprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.zuhrprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.zuhrprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.zuhrprayerTV,Color.WHITE);
		}
		

		updateViews.setTextViewText(R.id.asrprayerTV, "Asr");

		updateViews.setTextViewText(R.id.asrprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Asr"));

		if(current.equalsIgnoreCase("Asr")){
			updateViews.setTextColor(R.id.asrprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.asrprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.asrprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.asrprayerTV,Color.WHITE);
		}
		
		
		updateViews.setTextViewText(R.id.magribprayerTV, "Magrib");

		updateViews.setTextViewText(R.id.magribprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Magrib"));

		if(current.equalsIgnoreCase("Magrib")){
			updateViews.setTextColor(R.id.magribprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.magribprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.magribprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.magribprayerTV,Color.WHITE);
		}

		updateViews.setTextViewText(R.id.sunsetprayerTV, "Sunset");

		updateViews.setTextViewText(R.id.sunsetprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Sunset"));

		if(current.equalsIgnoreCase("Sunset")){
			updateViews.setTextColor(R.id.sunsetprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.sunsetprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.sunsetprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.sunsetprayerTV,Color.WHITE);
		}
		
		
		
		updateViews.setTextViewText(R.id.ishaprayerTV, "Isha");

		updateViews.setTextViewText(R.id.ishaprayerTimeTV,
				Utilities.getPrayerTimes(_context, "Isha"));

		if(current.equalsIgnoreCase("Isha")){
			updateViews.setTextColor(R.id.ishaprayerTimeTV,Color.GREEN);
			updateViews.setTextColor(R.id.ishaprayerTV,Color.GREEN);
		}else{
			updateViews.setTextColor(R.id.ishaprayerTimeTV,Color.WHITE);
			updateViews.setTextColor(R.id.ishaprayerTV,Color.WHITE);
		}
		

		// ////////// Update button
		Intent intent = new Intent(_context, PrayerTimeWidget.class);
		// Both buttons use request code 0, but their actions differ, so they get separate
		// PendingIntents that broadcast to PrayerTimeWidget.
		intent.setAction(Utilities.UPDATE_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0,
				intent, 0);
		updateViews.setOnClickPendingIntent(R.id.updateB, pendingIntent);

		// ////////// Open App button
		intent = new Intent(_context, PrayerTimeWidget.class);
		intent.setAction(Utilities.OPEN_ACTION);
		pendingIntent = PendingIntent.getBroadcast(_context, 0, intent, 0);
		updateViews.setOnClickPendingIntent(R.id.openappB, pendingIntent);
		// The icon shares the open-app broadcast with its button.
		updateViews.setOnClickPendingIntent(R.id.iconIV, pendingIntent);

		// update text of updateB
		Calendar cal = Calendar.getInstance();
		// The button text uses the raw hour and minute numbers, e.g. "updated @ 9:5" at five past
		// nine.
		updateViews.setCharSequence(R.id.updateB, "setText", "updated @ "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE));

		ComponentName thisWidget = new ComponentName(_context,
				PrayerTimeWidget.class);
		// Updating by ComponentName applies the same views to every placed instance of the widget.
		AppWidgetManager manager = AppWidgetManager.getInstance(_context);

		// Instruct the widget manager to update the widget
		manager.updateAppWidget(thisWidget, updateViews);
		// Two toasts follow each refresh: "updated", then the current prayer name.
		Toast.makeText(_context, "updated", Toast.LENGTH_SHORT).show();

		Toast.makeText(_context, current, Toast.LENGTH_SHORT).show();
	}

	public static final String UPDATE_ACTION = "com.mobware4u.prayertime.updateAction";
	public static final String OPEN_ACTION = "com.mobware4u.prayertime.openAction";

	/**
	 * Shared by show_notification and dismiss_notification so they address the same notification.
	 */
	public static int YOURAPP_NOTIFICATION_ID = 27030;
	private static int sdkVersion;
	static {
		try {
			// If parsing fails, sdkVersion stays 0.
			Utilities.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (final Exception ignored) {
		}
	}

	/**
	 * True for API level 11 and above, and false when the level could not be read.
	 */
	public static boolean isAndroid30() {
		return Utilities.sdkVersion >= 11;
	}
}
