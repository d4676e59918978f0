/*
 * Runs the app's settings screen: it shows saved values as preference summaries and reacts to
 * changes and clicks on each preference. onCreate binds every preference to this activity and
 * starts Initializer, which reads settings off the UI thread and fills the summaries. Location is
 * set in one of two ways. Automatic mode listens for GPS, with WatchDogTimerSecs falling back to
 * the last known fix, and ManageLocUpdate saves the result. Manual mode uses an entry dialog. Both
 * paths save latitude, longitude, a geocoded address and the "isManual" flag that onResume checks.
 * The adhan volume dialog shares the player mp and the isVolChanged flag with the key handlers and
 * onDestroy.
 */
package com.renravan.prayertime.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renravan.prayertime.PrayerTimeActivity;
import com.renravan.prayertime.R;
import com.renravan.prayertime.SplashScreenActivity;
import com.renravan.prayertime.filebrowser.AndroidFileBrowser;
import com.renravan.prayertime.misc.Utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the location and both preference listener interfaces, so every GPS callback and
 * preference event comes back to this one instance, which tells preferences apart by comparing
 * keys.
 */
@SuppressLint("NewApi")
public class PrayerSettings extends PreferenceActivity implements
		LocationListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	ListPreference mLocationPref = null, mTimeformatPref = null,
			mCalculationPref = null, mAsrmethodPref = null;
	Preference mFeedbackPref = null, mIssuePref = null, mHelpPref = null,
			mAdanVolPref = null;
	ListPreference mNotificationPref = null;
	Preference mTimeZonelPref = null;
	Preference mAdhanPathPref = null, mAdhanTestPref = null,
			mAdhanResetPref = null, mAdhanSharePref = null, mWebSitePref = null,
			mDonationsPref = null, mDownloadAdhansPref = null;

	/**
	 * Holds the activity itself as a Context so the inner tasks and anonymous listeners can pass
	 * it to Utilities and Toast.
	 */
	Context mContext = this;
	/**
	 * Is non-null only while GPS updates may be registered; ManageLocUpdate and WatchDogTimerSecs
	 * set it back to null after they unregister.
	 */
	LocationManager mLocationManger = null;
	/**
	 * Is written only by mGpsStatusListener. It stays 0 until a satellite-status event has arrived
	 * from a registration made earlier.
	 */
	int mNumberOfSatellites = 0;
	ProgressDialog mProgressDialog = null;
	/**
	 * Is set once the volume slider moves, so the key and back handlers know to call
	 * Utilities.restoreVolume.
	 */
	boolean isVolChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// addPreferencesFromResource builds the list.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prayersetting);
		setTheme(R.style.PCategory);
		// The title-bar spinner stays visible until Initializer.onPostExecute hides it.
		setProgressBarIndeterminateVisibility(true);

		mTimeformatPref = (ListPreference) findPreference("timeformat");
		mCalculationPref = (ListPreference) findPreference("calculation");
		mAsrmethodPref = (ListPreference) findPreference("asrmethod");
		mLocationPref = (ListPreference) findPreference("location");
		mNotificationPref = (ListPreference) findPreference("notifications");

		mFeedbackPref = findPreference("email");
		mIssuePref = findPreference("issue");
		mHelpPref = findPreference("help");
		mAdanVolPref = findPreference("adhanVolume");
		mTimeZonelPref = findPreference("tzone");

		mAdhanPathPref = findPreference("adhanPath");
		mAdhanTestPref = findPreference("testAdhan");
		mAdhanResetPref = findPreference("resetAdhan");
		mAdhanSharePref = findPreference("shareAdhan");

		mWebSitePref = findPreference("website");
		mDonationsPref = findPreference("donate");
		mDownloadAdhansPref = findPreference("download_adhan");

		mTimeformatPref.setOnPreferenceChangeListener(this);
		mCalculationPref.setOnPreferenceChangeListener(this);
		mAsrmethodPref.setOnPreferenceChangeListener(this);
		mNotificationPref.setOnPreferenceChangeListener(this);
		mLocationPref.setOnPreferenceChangeListener(this);

		mFeedbackPref.setOnPreferenceClickListener(this);
		mIssuePref.setOnPreferenceClickListener(this);
		mHelpPref.setOnPreferenceClickListener(this);
		mAdanVolPref.setOnPreferenceClickListener(this);
		mTimeZonelPref.setOnPreferenceClickListener(this);

		mAdhanPathPref.setOnPreferenceClickListener(this);
		mAdhanTestPref.setOnPreferenceClickListener(this);
		mAdhanResetPref.setOnPreferenceClickListener(this);
		mAdhanSharePref.setOnPreferenceClickListener(this);

		mWebSitePref.setOnPreferenceClickListener(this);
		mDonationsPref.setOnPreferenceClickListener(this);
		mDownloadAdhansPref.setOnPreferenceClickListener(this);

		// Initializer dismisses this dialog only if it is showing.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("loading..");

		new Initializer().execute();
	}

	/**
	 * The saved volume is restored on any key press once the slider has moved, not only on back.
	 * Back then opens the splash screen and finishes this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isVolChanged) {
			Utilities.restoreVolume(PrayerSettings.this);
		}
		// Returning false lets other keys continue through normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(mContext, SplashScreenActivity.class));
			finish();
		}
		return false;
	}

	/**
	 * Acts only when Utilities.isAndroid30() returns true. super.onBackPressed() is never called,
	 * so otherwise this method does nothing.
	 */
	public void onBackPressed() {
		if (Utilities.isAndroid30()) {
			if (isVolChanged) {
				Utilities.restoreVolume(PrayerSettings.this);
			}
			startActivity(new Intent(mContext, SplashScreenActivity.class));
			finish();
		}
	}

	/**
	 * Loads the saved settings in doInBackground and applies them in onPostExecute on the UI
	 * thread. The fields carry the values from one step to the other.
	 */
	class Initializer extends AsyncTask<String, Integer, String> {
		GeoPoint saved = null;
		String addres = null;
		String timeFormat = null;
		String calculation = null;
		String asr = null;
		String notification = null;
		String timezone = null;

		protected String doInBackground(String... params) {
			// Stores the current volume so that Utilities.restoreVolume can put it back after the
			// volume dialog changes the music stream.
			Utilities.store_currentVolume_int(mContext);
			String lati = Utilities.getSettings(mContext, "latitude");
			saved = getSavedLocation();
			// getLocationAddress returns "" for a null point, so a missing or unparsable saved
			// location gives an empty address here.
			addres = getLocationAddress(saved);
			timeFormat = Utilities.getTimeFormat(mContext);
			calculation = Utilities.getCalculationMethod(mContext);
			asr = Utilities.getAsrMethod(PrayerSettings.this);
			notification = Utilities.getNotificationSetting(mContext);
			timezone = Utilities.getTimeZone(mContext);
			return lati;
		}

		protected void onPostExecute(String lati) {
			super.onPostExecute(lati);
			if (lati.equalsIgnoreCase("")) {
				mLocationPref.setSummary("Select location");
			} else {
				// saved is null when the stored coordinates do not parse. The summary then keeps
				// its default text even though latitude is non-empty.
				if (saved != null) {
					// If the geocoder gives nothing, the summary falls back to the address saved
					// by an earlier update. The coordinates shown are the GeoPoint's values
					// rounded to two decimals.
					if (addres == null || addres.equalsIgnoreCase(""))
						addres = Utilities.getSettings(mContext, "address");
					mLocationPref.setSummary("Lat: " + saved.getLatitude()
							+ ",\tLng: " + saved.getLongitude() + "\n" + addres);
				}
			}
			if (timeFormat.equalsIgnoreCase("")) {
				mTimeformatPref.setSummary("select whether 12hr/24hr format");
			} else {
				// Each list setting is stored as an index into its string array. A value that does
				// not parse, or is out of range, is caught here and the summary stays unchanged.
				try {
					int index = Integer.parseInt(timeFormat);
					String[] format = getResources().getStringArray(
							R.array.timeformat_array);
					mTimeformatPref.setSummary(format[index]);
				} catch (Exception e) {
				}
			}
			if (calculation.equalsIgnoreCase("")) {
				mCalculationPref.setSummary("select prayer calculation method");
			} else {
				try {
					int index = Integer.parseInt(calculation);
					String[] method = getResources().getStringArray(
							R.array.calcu_array);
					mCalculationPref.setSummary(method[index]);
				} catch (Exception e) {
				}
			}
			if (asr.equalsIgnoreCase("")) {
				mAsrmethodPref.setSummary("select asr method");
			} else {
				try {
					int index = Integer.parseInt(asr);
					String[] method = getResources().getStringArray(
							R.array.asr_array);
					mAsrmethodPref.setSummary(method[index]);
				} catch (Exception e) {
				}
			}
			if (notification.equalsIgnoreCase("")) {
				mNotificationPref.setSummary("select notification mode");
			} else {
				// The notification setting is stored as its display text, so it goes into the
				// summary unchanged.
				mNotificationPref.setSummary(notification);
			}
			if (timezone.equalsIgnoreCase("")) {
				mTimeZonelPref.setSummary("select time zone");
			} else {
				mTimeZonelPref.setSummary("time zone = " + timezone);
			}

			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * 1440000 * 60 = 86,400,000 milliseconds, which is 24 hours.
	 */
	final private int ONE_DAY = 1440000 * 60;

	private boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		if (location == null)
			return false;
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > ONE_DAY;
		boolean isSignificantlyOlder = timeDelta < -ONE_DAY;
		return true;
	}

	private GeoPoint getLastLocation() {
		LocationManager mManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = mManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With both fixes present, or only GPS present, the GPS fix wins. The network fix is used
		// only when GPS has none. If neither exists, null is returned.
		if (isBetterLocation(gpsLocation, networkLocation)) {
			if (gpsLocation != null) {
				GeoPoint point = new GeoPoint(gpsLocation.getLatitude(),
						gpsLocation.getLongitude());
				return point;
			}
		} else if (networkLocation != null) {
			GeoPoint point = new GeoPoint(networkLocation.getLatitude(),
					networkLocation.getLongitude());
			return point;
		}
		return null;
	}

	/**
	 * Returns null when either stored string is empty or does not parse as a double; the exception
	 * is printed and swallowed.
	 */
	private GeoPoint getSavedLocation() {
		String latitude = Utilities.getSettings(this, "latitude");
		String longitude = Utilities.getSettings(this, "longitude");
		GeoPoint loc = null;
		try {
			loc = new GeoPoint(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * Hides the spinner that onPreferenceChange may have left on, then asks for coordinates in a
	 * dialog.
	 */
	public void display_ManualLocation() {
		setProgressBarIndeterminateVisibility(false);
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.manuallocation, null);
		final EditText latitudeET = (EditText) layout
				.findViewById(R.id.latET);
		final EditText longitudeET = (EditText) layout
				.findViewById(R.id.longET);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Enter Location");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// The dialog text, "isManual" and the address are only saved when both values parse as
		// numbers.
		builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Concatenating with "" turns the Editable into a String. That raw text is what
				// gets saved and shown, not the two-decimal GeoPoint values.
				String latitude = "" + latitudeET.getText();
				String longitude = "" + longitudeET.getText();
				GeoPoint loc = null;
				try {
					loc = new GeoPoint(Double.parseDouble(latitude),
							Double.parseDouble(longitude));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loc != null) {
					Utilities.saveSettings(PrayerSettings.this, "latitude", latitude);
					Utilities.saveSettings(PrayerSettings.this, "longitude", longitude);
					// The geocoder is called here on the UI thread, unlike the background calls in
					// Initializer and ManageLocUpdate.
					String address = getLocationAddress(loc);
					if (!address.equalsIgnoreCase("")) {
						Utilities.saveSettings(mContext, "address", address);
					} else {
						address = Utilities.getSettings(mContext,
								"address");
					}
					mLocationPref.setSummary("Lat: " + latitude + ",\tLng: "
							+ longitude + "\n" + address);
					Toast.makeText(mContext, "saved", Toast.LENGTH_SHORT).show();
					// "true" makes onResume skip the automatic GPS refresh from now on.
					Utilities.saveSettings(mContext, "isManual", "true");
				} else {
					Toast.makeText(mContext, "Invalid location!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Returns "" for a null point, an empty result or any geocoder exception. Otherwise it joins
	 * locality, admin area and country, each followed by a space and skipped when null. For
	 * example, locality "A", admin area "B" and no country give "A B ".
	 */
	private String getLocationAddress(GeoPoint loc) {
		Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
		int maxResults = 1;
		String add = "";
		if (loc != null) {
			try {
				List<Address> addresses = geoCoder.getFromLocation(
						loc.getLatitude(), loc.getLongitude(), maxResults);
				if (addresses.size() > 0) {
					String AdminArea, Locality, country;
					Locality = addresses.get(0).getLocality();
					AdminArea = addresses.get(0).getAdminArea();
					country = addresses.get(0).getCountryName();
					if (Locality != null)
						add += Locality + " ";
					if (AdminArea != null)
						add += AdminArea + " ";
					if (country != null)
						add += country + " ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return add;
	}

	MediaPlayer mp = null;

	/**
	 * Builds a volume dialog with a slider, a play button and a percentage label, all tied to the
	 * shared player mp.
	 */
	private void setVolume() {
		// The player of an earlier dialog is released first.
		if (mp != null)
			mp.release();
		mp = Utilities.createAdhanPlayer(mContext);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.volume, null);

		final TextView volumeTV = (TextView) layout
				.findViewById(R.id.volumeTV);
		volumeTV.setText(Utilities.getAdhanVolume_int(mContext)
				+ "%");

		Button playB = (Button) layout.findViewById(R.id.playB);
		playB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					int progress = Utilities
							.getAdhanVolume_int(mContext);
					AudioManager mAudioManager = (AudioManager) PrayerSettings.this
							.getSystemService(Context.AUDIO_SERVICE);
					// Maps the saved percentage onto the stream's range and truncates it. For
					// example, 50% with a maximum of 15 gives 7.5, which becomes 7.
					double folatVol = ((double) progress / 100d)
							* mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int iVol = (int) folatVol;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iVol, 0);

					if (mp != null) {
						mp.setVolume(progress, progress);
						// Rewinds before starting, so each press plays from the beginning.
						mp.seekTo(0);
						mp.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		SeekBar volumeSB = (SeekBar) layout.findViewById(R.id.volumeSB);
		volumeSB.setProgress(Utilities.getAdhanVolume_int(mContext));
		volumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// The percentage is saved on every move, so Cancel does not undo it. Moving the slider
			// also pauses any playback and marks the volume as changed.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				isVolChanged = true;
				if (mp.isPlaying())
					mp.pause();
				volumeTV.setText(progress + "%");
				Utilities.setAdhanVolume_int(mContext, progress);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle("Set adhan volume");
		// Cancel, Apply and back-cancel all stop playback the same way. The player itself is kept
		// for reuse until the next setVolume call or onDestroy releases it.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mp.isPlaying())
					mp.stop();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mp.isPlaying())
					mp.stop();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mp.isPlaying())
					mp.stop();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows the bundled help page inside a WebView in a dialog, with horizontal scrolling turned
	 * off.
	 */
	private void displayHelp() {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.help, null);
		WebView web = (WebView) layout.findViewById(R.id.webView);
		web.setHorizontalScrollBarEnabled(false);
		web.loadUrl("file:///android_asset/help.htm");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		AlertDialog helpDialog = builder.create();
		helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		helpDialog.setButton("Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		helpDialog.show();
	}

	private boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return statusOfGPS;
	}

	/**
	 * "Yes" opens the system location settings. "No" cancels the dialog. The dialog cannot be
	 * dismissed by pressing back.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Yout GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(
							@SuppressWarnings("unused") final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty "isManual" means automatic mode. GPS updates are then requested each time the
		// screen resumes.
		if (Utilities.getSettings(this, "isManual").equalsIgnoreCase("")) {
			mLocationManger = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManger.getProvider(LocationManager.GPS_PROVIDER) != null) {
				if (mLocationManger
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationManger.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, this);
					mLocationManger.addGpsStatusListener(mGpsStatusListener);
				}
			}
			// The 5-second watchdog is started even when the GPS provider is absent or disabled,
			// so the last-known-location fallback still runs.
			new WatchDogTimerSecs().execute("5");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters but leaves the manager set. The GPS listeners are registered again in
		// onResume only while in automatic mode.
		if (mLocationManger != null) {
			mLocationManger.removeUpdates(this);
			mLocationManger.removeGpsStatusListener(mGpsStatusListener);
		}
	}

	@Override
	public void onDestroy() {
		// The volume dialog's player is released when the screen goes.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}

	public void onLocationChanged(Location location) {
		// With a minimum time and distance of 0, several fixes may arrive before the first task's
		// onPostExecute unregisters. Each fix starts its own task.
		new ManageLocUpdate().execute(location.getLatitude() + "",
				location.getLongitude() + "");
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	/**
	 * Only satellite-status events are handled. Each one recounts the satellites in the latest
	 * GpsStatus and overwrites mNumberOfSatellites.
	 */
	GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (mLocationManger != null) {
					GpsStatus status = mLocationManger.getGpsStatus(null);
					Iterable<GpsSatellite> satellites = status.getSatellites();
					Iterator<GpsSatellite> satI = satellites.iterator();
					int count = 0;
					while (satI.hasNext()) {
						count++;
						satI.next();
					}
					mNumberOfSatellites = count;
				}
				break;
			}
		}
	};

	/**
	 * Saves the raw coordinate strings it is given, then geocodes them in the background.
	 * onPostExecute shows the result and stops GPS listening.
	 */
	class ManageLocUpdate extends AsyncTask<String, Integer, String> {
		String latitude = "";
		String longitude = "";

		protected String doInBackground(String... params) {
			latitude = params[0];
			longitude = params[1];
			Utilities.saveSettings(PrayerSettings.this, "latitude",
					latitude + "");
			Utilities.saveSettings(PrayerSettings.this, "longitude",
					longitude + "");

			GeoPoint loc = null;
			try {
				loc = new GeoPoint(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An unparsable pair skips the geocoder and returns "". onPostExecute then falls back
			// to the saved address.
			String address = (loc != null) ? getLocationAddress(loc) : "";
			return address;
		}

		protected void onPostExecute(String address) {
			super.onPostExecute(address);
			setProgressBarIndeterminateVisibility(false);
			if (!address.equalsIgnoreCase("")) {
				Utilities.saveSettings(mContext, "address", address);
			} else {
				address = Utilities.getSettings(mContext, "address");
			}
			mLocationPref.setSummary("Lat: " + latitude + ",\tLng: " + longitude
					+ "\n" + address);
			Toast.makeText(mContext, "location updated", Toast.LENGTH_LONG).show();
			// Resets "isManual" to automatic, so the next onResume will listen for GPS again.
			Utilities.saveSettings(mContext, "isManual", "");

			if (mLocationManger != null) {
				mLocationManger.removeUpdates(PrayerSettings.this);
				mLocationManger.removeGpsStatusListener(mGpsStatusListener);
				mLocationManger = null;
			}
		}
	}

	/**
	 * Sleeps for the number of seconds in params[0], then stops GPS listening and uses the last
	 * known location. For example, "5" gives 5000 ms. A value that does not parse skips the sleep,
	 * and the fallback runs at once.
	 */
	class WatchDogTimerSecs extends AsyncTask<String, Integer, Void> {
		protected Void doInBackground(String... params) {
			String time = params[0];
			try {
				long timeMs = Long.parseLong(time);
				Thread.sleep(1000 * timeMs);
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void address) {
			super.onPostExecute(address);
			if (mLocationManger != null) {
				mLocationManger.removeUpdates(PrayerSettings.this);
				mLocationManger.removeGpsStatusListener(mGpsStatusListener);
				mLocationManger = null;
			}
			// Runs even if a GPS fix has already triggered ManageLocUpdate, so the location can be
			// saved and announced twice.
			GeoPoint loc = getLastLocation();
			if (loc != null) {
				new ManageLocUpdate().execute(loc.getLatitude() + "",
						loc.getLongitude() + "");
			} else {
				Toast.makeText(mContext, "Unable to determine location", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Returning true lets the ListPreference store newValue. Returning false keeps the old value.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equalsIgnoreCase(mTimeformatPref.getKey())) {
			try {
				int index = Integer.parseInt(newValue.toString());
				String[] format = getResources().getStringArray(
						R.array.timeformat_array);
				mTimeformatPref.setSummary(format[index]);
			} catch (Exception e) {
			}
		} else if (preference.getKey().equalsIgnoreCase(mCalculationPref.getKey())) {
			try {
				int index = Integer.parseInt(newValue.toString());
				String[] method = getResources().getStringArray(
						R.array.calcu_array);
				// The value "7" is shown with the label at index 6. Every other index uses its own
				// label.
				if (index != 7) {
					mCalculationPref.setSummary(method[index]);
				} else {
					mCalculationPref.setSummary(method[6]);
				}
			} catch (Exception e) {
			}
		} else if (preference.getKey().equalsIgnoreCase(mAsrmethodPref.getKey())) {
			try {
				int index = Integer.parseInt(newValue.toString());
				String[] method = getResources().getStringArray(
						R.array.asr_array);
				mAsrmethodPref.setSummary(method[index]);
			} catch (Exception e) {
			}
		} else if (preference.getKey().equalsIgnoreCase(mLocationPref.getKey())) {
			if (newValue.toString().equalsIgnoreCase("Automatic")) {
				if (!isGpsEnabled()) {
					buildAlertMessageNoGps();
					// Rejects the change while GPS is off, so the stored choice is not switched to
					// Automatic.
					return false;
				}
				mLocationManger = (LocationManager) this
						.getSystemService(Context.LOCATION_SERVICE);
				if (mLocationManger
						.getProvider(LocationManager.GPS_PROVIDER) != null) {
					if (mLocationManger
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						mLocationManger.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0, this);
						mLocationManger.addGpsStatusListener(mGpsStatusListener);
					}
				}
				// The count comes from status events received before this call, because the
				// listener has only just been added. With no count yet, the user is asked to go
				// outside instead of starting the timer.
				if (mNumberOfSatellites == 0) {
					displayGoOutsidePrompt();
				} else {
					setProgressBarIndeterminateVisibility(true);
					Toast.makeText(mContext, "updating..please wait",
							Toast.LENGTH_SHORT).show();
					new WatchDogTimerSecs().execute("15");
				}
			} else {
				// Any value other than "Automatic" opens the manual dialog. The preference still
				// stores that value even if the dialog is cancelled.
				display_ManualLocation();
			}
		} else if (preference.getKey().equalsIgnoreCase(mNotificationPref.getKey())) {
			String selection = newValue.toString();
			mNotificationPref.setSummary(selection);
			// show_notification reads the saved mode, and the preference saves it only after this
			Utilities.saveSettings(mContext, "notifications", selection);
			if (selection.equalsIgnoreCase("Always")) {
				Utilities.show_notification(mContext,
						Utilities.getCurrentPrayer(mContext));
			} else {
				Utilities.dismiss_notification(mContext);
			}
		}
		return true;
	}

	/**
	 * Matches the clicked preference's key against each stored preference in turn. The test and
	 * volume entries both open the same volume dialog. Returning true marks the click as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equalsIgnoreCase(mFeedbackPref.getKey())) {
			sendEmail();
		} else if (preference.getKey().equalsIgnoreCase(mIssuePref.getKey())) {
			sendIssue();
		} else if (preference.getKey().equalsIgnoreCase(mHelpPref.getKey())) {
			displayHelp();
		} else if (preference.getKey().equalsIgnoreCase(mAdanVolPref.getKey())) {
			setVolume();
		} else if (preference.getKey().equalsIgnoreCase(mTimeZonelPref.getKey())) {
			// The time zone is not edited here. The system date settings screen is opened instead.
			startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
		}

		else if (preference.getKey().equalsIgnoreCase(mAdhanPathPref.getKey())) {
			// Request code 123 must match the check in onActivityResult, which saves the chosen
			// file path.
			startActivityForResult(new Intent(getApplicationContext(),
					AndroidFileBrowser.class), 123);
		} else if (preference.getKey().equalsIgnoreCase(mAdhanTestPref.getKey())) {
			setVolume();
		} else if (preference.getKey().equalsIgnoreCase(mAdhanResetPref.getKey())) {
			displayAreYouSureToReset();
		} else if (preference.getKey().equalsIgnoreCase(mAdhanSharePref.getKey())) {
			shareAdhan();
		}

		else if (preference.getKey().equalsIgnoreCase(mWebSitePref.getKey())) {
			try {
				Uri uri = Uri.parse("http://"
						+ getString(R.string.www_renravan_com));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equalsIgnoreCase(mDonationsPref.getKey())) {
			try {
				Uri uri = Uri
						.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=US&item_name=Example%20%2d%20Android%20PrayerTime%20App&no_note=0&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (preference.getKey().equalsIgnoreCase(
				mDownloadAdhansPref.getKey())) {
			try {
				Uri uri = Uri
						.parse("http://www.adhan-app.example/adhan1.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Prayer Time App v"
				+ PrayerTimeActivity.VERSION);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * If getLastLocation returns null, the null pointer exception is caught before += assigns, so
	 * the message keeps only the description header.
	 */
	private void sendIssue() {
		String message = "The problem description: \n\n\n\n";
		try {
			message += "My details :- \nTIME ZONE = "
					+ Utilities.getTimeZone(PrayerSettings.this) + "\nLATITUDE = "
					+ getLastLocation().getLatitude() + "\nLONGITUDE ="
					+ getLastLocation().getLongitude() + "\nADDRESS ="
					+ getLocationAddress(getLastLocation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Report Issue Prayer Time App v" + PrayerTimeActivity.VERSION);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayGoOutsidePrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"No GPS satellites reachable.\nPlease go outside under visible sky and Try Again.")
				.setCancelable(false)
				.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Reads the "adhanPath" extra returned by the file browser and saves it as the custom
		// adhan path.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("adhanPath");
			Toast.makeText(this, path + " saved", Toast.LENGTH_SHORT).show();
			Utilities.saveSettings(this, "adhanPath", path);
		}
	}

	private void displayAreYouSureToReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to reset?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// Clearing the path to "" makes shareAdhan send the download text instead of
					// an attachment.
					public void onClick(DialogInterface dialog, int id) {
						Utilities.saveSettings(getApplicationContext(),
								"adhanPath", "");
						Toast.makeText(getApplicationContext(), "reset",
								Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void shareAdhan() {
		String path = Utilities.getSettings(this, "adhanPath");
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "share@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Adhan for you ");
		if (!path.equalsIgnoreCase("")) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					"by, http://www.adhan-app.example");
		} else {
			emailIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"download adhans at :- \nhttp://www.adhan-app.example/adhan.html\n\nby, http://www.adhan-app.example");
		}
		startActivity(Intent.createChooser(emailIntent, "Share adhan..."));
	}

	/**
	 * Rounds both coordinates to two decimals, in the constructor and in each setter, so every
	 * value it returns is already rounded.
	 */
	class GeoPoint {
		double latitude = 0.0d;
		double longitude = 0.0d;

		public GeoPoint(double lat, double longi) {
			this.latitude = roundTwoDecimals(lat);
			this.longitude = roundTwoDecimals(longi);
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double lat) {
			this.latitude = roundTwoDecimals(lat);
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longi) {
			this.longitude = roundTwoDecimals(longi);
		}

		/**
		 * Formats with "#.##" and parses the text back. For example, 12.3456 becomes "12.35",
		 * which gives 12.35, and 3.0 becomes "3", which gives 3.0. If an exception occurs, 0 is
		 * returned.
		 */
		public double roundTwoDecimals(double d) {
			double twoDecimalPlaces = 0;
			try {
				// Locale.US keeps '.' as decimal separator so the result parses back
				DecimalFormat twoDForm = new DecimalFormat("#.##",
						DecimalFormatSymbols.getInstance(Locale.US));
				twoDecimalPlaces = Double.valueOf(twoDForm.format(d));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return twoDecimalPlaces;
		}
	}
}
