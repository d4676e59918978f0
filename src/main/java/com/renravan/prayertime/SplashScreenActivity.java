/*
 * Shows a splash screen with a random dua and has a WebView run the bundled prayTime.js script to
 * draw today's prayer timetable from stored settings, falling back to built-in defaults. When the
 * page finishes loading, injected JavaScript reads each time cell and hands it back through the
 * HTMLOUT interface. save_times then applies that prayer's minute adjustment, stores the formatted
 * time and sets an alarm flagged by whether the time is still ahead. Tapping the layout starts a
 * thread that opens PrayerTimeActivity, and pausing finishes this activity.
 */
package com.renravan.prayertime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravan.prayertime.misc.Utilities;

import java.util.Calendar;
import java.util.Random;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class SplashScreenActivity extends Activity {

	RelativeLayout splash;
	// Defaults used until initialize reads the settings; note that timeFormat starts as "1" here
	// but initialize replaces an empty setting with "0".
	private String latitude = "9.96";
	private String longitude = "76.33";
	private String timezone = "GMT+5.5";
	private String calculationType = "3";
	private String asrMethod = "0";
	private String timeFormat = "1";

	// Null means no navigation thread has been started since the last initialize.
	ShowPrayerTime prayerTimePage = null;

	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		splash = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Repeated taps start only one thread until initialize resets the field.
				if (prayerTimePage == null)
				{
					prayerTimePage = new ShowPrayerTime();
					prayerTimePage.start();
				}
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {

				// Each table row holds a name cell and then a time cell, and the date header uses
				// th rather than td, so the time of the k-th row is td index 2k+1 (the seventh
				// row's time is td 13). The calls run after the page has finished loading because
				// the table is only built by the page's script.
				webview.loadUrl("javascript:window.HTMLOUT.fajr(document.getElementsByTagName('td')[1].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.sunrise(document.getElementsByTagName('td')[3].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.zuhr(document.getElementsByTagName('td')[5].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.asr(document.getElementsByTagName('td')[7].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.sunset(document.getElementsByTagName('td')[9].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.magrib(document.getElementsByTagName('td')[11].innerHTML);");
				webview.loadUrl("javascript:window.HTMLOUT.isha(document.getElementsByTagName('td')[13].innerHTML);");

			}
		});

		Utilities.stop_azan(this);

	}

	public void onResume() {

		// Must run before makeHTMLPage, because the page embeds the settings it reads.
		initialize();

		webview.loadDataWithBaseURL("file:///android_asset/web/",
				makeHTMLPage(), "text/html", "utf-8", null);

		displayDua();

		super.onResume();

	}

	public void onPause() {

		// Leaving the screen, including when PrayerTimeActivity opens, ends this activity so it is
		// not returned to.
		finish();
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	private void save_times(String str, String prayer) {

		try {
			int adjust = Utilities.getAdjustment(this, prayer);

			// Expects text like "5:07" and takes the two characters after the colon as minutes,
			// ignoring anything that follows.
			int atime_hr = Integer.parseInt(str.substring(0, str.indexOf(":")));
			int atime_min = Integer.parseInt(str.substring(str.indexOf(":") + 1,
					str.indexOf(":") + 3));

			// Java's remainder keeps the sign, so an adjustment of -20 on 5:10 gives minutes of
			// -10, and the step below turns that into 4:50. A single carry suffices because the
			// sum stays between -59 and 118.
			int add_hr = adjust / 60;
			int add_min = adjust % 60;

			atime_hr = atime_hr + add_hr;
			atime_min = atime_min + add_min;

			if (atime_min >= 60) {
				atime_hr = atime_hr + 1;
				atime_min = atime_min - 60;
			}
			if (atime_min < 0) {
				atime_hr = atime_hr - 1;
				atime_min = atime_min + 60;
			}

			// The hour before it is wrapped places the prayer on the right side of noon and
			// midnight below.
			int day_hr = atime_hr;

			// With format "0" hours wrap into 0 to 23; otherwise into 1 to 12. For example, 12:40
			// plus 30 gives 13:10, shown as 1:10.
			if (timeFormat.equalsIgnoreCase("0")) {
				if (atime_hr > 23)
					atime_hr = atime_hr - 24;
				if (atime_hr < 0)
					atime_hr = atime_hr + 24;
			} else {
				if (atime_hr > 12)
					atime_hr = atime_hr - 12;
				if (atime_hr < 1)
					atime_hr = atime_hr + 12;
			}

			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, 0);

			c.set(Calendar.MINUTE, atime_min);
			c.set(Calendar.SECOND, 0);

			String time_hr = "" + atime_hr;

			if (atime_hr < 10)
				time_hr = "0" + atime_hr;

			String time_min = "" + atime_min;

			if (atime_min < 10)
				time_min = "0" + atime_min;

			// In format "1" the page gives 12-hour times, so Fajr, Sunrise and Zuhr keep their
			// hour and the others get 12 added; for example Asr at 3:45 becomes 15:45. Calendar is
			// lenient by default, so an hour past 23 rolls into the next day.
			if (timeFormat.equalsIgnoreCase("1")) {
				if (prayer.equalsIgnoreCase("Fajr")
						|| prayer.equalsIgnoreCase("Sunrise")
						|| prayer.equalsIgnoreCase("Zuhr"))
					c.set(Calendar.HOUR_OF_DAY, day_hr);
				else
					c.set(Calendar.HOUR_OF_DAY, day_hr + 12);
			} else
				c.set(Calendar.HOUR_OF_DAY, day_hr);

			Calendar current = Calendar.getInstance();

			// Each past prayer overwrites the saved current prayer, so with calls arriving in page
			// order the latest past one is what remains saved.
			if (c.after(current)) {
				Utilities.setAlarm(this, str, prayer, 0);
			} else {
				Utilities.setAlarm(this, str, prayer, 1);

				Utilities.saveCurrentPrayer(this, prayer);
			}

			// Stored in the wrapped display form with two-digit fields, such as "04:50".
			Utilities.savePrayerTimes(this, prayer, time_hr + ":" + time_min);

		} catch (Exception e) {
			// Any parse failure, such as text with no colon, is logged and that prayer is skipped.
			Log.e("save prayer", "err " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	// Methods called by the injected script with a cell's inner HTML; each forwards it under the
	// prayer key that is used for adjustments, alarms and storage.
	class MyJavaScriptInterface {

		public void fajr(String val) {
			save_times(val, "Fajr");
		}

		public void sunrise(String val) {
			save_times(val, "Sunrise");
		}

		public void zuhr(String val) {
			save_times(val, "Zuhr");
		}

		public void asr(String val) {
			save_times(val, "Asr");
		}

		public void magrib(String val) {
			save_times(val, "Magrib");
		}

		public void sunset(String val) {
			save_times(val, "Sunset");
		}

		public void isha(String val) {
			save_times(val, "Isha");
		}

	}

	public class ShowPrayerTime extends Thread {

		@Override
		public void run() {
			try {
				// An interrupted sleep is ignored and the activity still starts.
				sleep(200);
			} catch (InterruptedException ie) {
			}

			Intent i = new Intent(SplashScreenActivity.this,
					PrayerTimeActivity.class);
			startActivity(i);
				}

	}

	// Each empty setting falls back to the same default the fields start with, except timeFormat.
	private void initialize() {

		latitude = Utilities.getSettings(this, "latitude");

		if (latitude.equalsIgnoreCase(""))
			latitude = "9.96";

		longitude = Utilities.getSettings(this, "longitude");

		if (longitude.equalsIgnoreCase(""))
			longitude = "76.33";

		timezone = Utilities.getTimeZone(this);

		if (timezone.equalsIgnoreCase(""))
			timezone = "GMT+5.5";

		calculationType = Utilities.getCalculationMethod(this);

		if (calculationType.equalsIgnoreCase(""))
			calculationType = "3";

		asrMethod = Utilities.getAsrMethod(this);

		if (asrMethod.equalsIgnoreCase(""))
			asrMethod = "0";

		timeFormat = Utilities.getTimeFormat(this);

		if (timeFormat.equalsIgnoreCase(""))
			timeFormat = "0";

		// Cleared before the page reloads, so only prayers found to be past during this load set
		// it again.
		Utilities.saveCurrentPrayer(this, "");

		prayerTimePage = null;
	}

	private String makeHTMLPage()
	{
		String timeZ = timezone;

		// For example "GMT+5.5" becomes "+5.5", which is placed into the script as a numeric
		// argument; "auto" is passed through as written.
		if (!timezone.equalsIgnoreCase("auto"))
			timeZ = timezone.replaceAll("GMT", "");

		// The settings are inserted unquoted into the script calls, so they must read as numbers.
		// Each loop pass writes up to two rows with alternating colours, each row holding a name
		// cell and then a time cell, which is the layout the td indices in onPageFinished rely on.
		String indexPage = "<html>\n"
				+ " <head> <title> Daily Prayer Timetable </title>\n"
				+ "<style>\n"
				+ "body, td, th {font-family: verdana; font-size: 19px; color: #404040;}\n"
				+ "#timetable {border-width: 0px; border-style: outset; border-collapse: collapse; border-color: gray;}\n"
				+ "#timetable td, #timetable th {border-width: 0px; border-spacing: 8px; padding: 4px; border-style: inset; border-color: #CCCCCC;}\n"
				+ "#timetable th {color:black; text-align: center; font-weight: bold; background-color:white;}\n"
				+ "</style>\n"
				+ "</head>\n"
				+ "<body><br><br><div align=\"center\" id=\"table\"></div>\n"
				+ "<script type=\"text/javascript\" src=\"file:///android_asset/web/prayTime.js\"></script>\n"
				+ "<script type=\"text/javascript\">\n"
				+ "   var date = new Date(); // today\n"
				+ "   prayTime.setCalcMethod("
				+ calculationType
				+ ");\n"
				+ "   prayTime.setAsrMethod("
				+ asrMethod
				+ ");\n"
				+ "   prayTime.setTimeFormat("
				+ timeFormat
				+ ");\n"
				+ " var times = prayTime.getPrayerTimes(date,"
				+ latitude
				+ ","
				+ longitude
				+ ","
				+ timeZ
				+ ");\n"
				+ " var str = '<table width=\"75%\" id=\"timetable\">';\n"
				+ " str += '<tr><th colspan=\"2\">'+ date.toLocaleDateString()+ '</th></tr>';\n"
				+ " for(var i = 0; i < times.length; i+=2)\n"
				+ " {\n"
				+ "     str += '<tr  bgcolor=#88bbbb><td>'+ prayTime.timeNames[i]+ '</td>';\n"
				+ "     str += '<td width=\"50%\">'+ times[i]+ '</td></tr>';\n"
				+ "       if(i+1<times.length) { \n"
				+ "       str += '<tr  bgcolor=#FFF4F4><td>'+ prayTime.timeNames[i+1]+ '</td>';\n"
				+ "       str += '<td width=\"50%\">'+ times[i+1]+ '</td></tr>';\n"
				+ "        }\n" + " }\n" + " str += '</table>';\n"
				+ " document.getElementById('table').innerHTML = str;\n"
				+ "</script>\n" + "</body></html>\n";

		return indexPage;
		
	}
	
	private void displayDua()
	{
		// Populate random dua
		String[] duas = getResources().getStringArray(R.array.duas);
		Random cRandom = new Random();
		int max = duas.length;
		// nextInt gives an index from 0 to length-1; an empty array would make nextInt throw.
		String dua = duas[cRandom.nextInt(max)];

		TextView tv = (TextView) findViewById(R.id.duaTV);
		tv.setText(dua);
	}
}
