/*
 * Loads prayTime.js into a fresh Rhino scope before each test. Each test then builds a script call
 * that sets the method, the Asr rule and the format, joins the day's times with spaces and
 * compares that string.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.Scriptable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;

/**
 * The launch screen's script, src/main/assets/web/prayTime.js, on fixed dates. Robolectric's runner
 * only because the script engine looks for android.os.Build.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeScriptTest {

	private Context cx;
	private Scriptable scope;

	@Before
	public void load() throws Exception {
		// Context.enter binds an engine context to this thread, and the exit in the @After method
		// must pair with it.
		cx = Context.enter();
		scope = cx.initStandardObjects();
		try (Reader script = new FileReader("src/main/assets/web/prayTime.js")) {
			cx.evaluateReader(scope, script, "prayTime.js", 1, null);
		}
	}

	@After
	public void exit() {
		Context.exit();
	}

	/** Fajr Sunrise Dhuhr Asr Sunset Maghrib Isha, as the page reads them. */
	private String times(String date, double lat, double lng, double zone, int method, int asr, int format) {
		// JavaScript Date months count from zero, so "2026, 11, 16" is 16 December and "2026, 5,
		// 21" is 21 June.
		String call = "prayTime.setCalcMethod(" + method + "); prayTime.setAsrMethod(" + asr
				+ "); prayTime.setTimeFormat(" + format + "); prayTime.getPrayerTimes(new Date("
				+ date + ")," + lat + "," + lng + "," + zone + ").join(' ')";
		return Context.toString(cx.evaluateString(scope, call, "call", 1, null));
	}

	@Test
	public void referenceValues() {
		assertEquals("05:18 06:34 12:20 15:39 18:07 18:07 19:18", times("2026, 11, 16", 9.96, 76.33, 5.5, 3, 0, 0));
		assertEquals("06:18 07:45 12:13 14:24 16:42 16:42 18:08", times("2026, 11, 16", 43.65, -79.4, -5, 2, 0, 0));
		String makkah = times("2026, 11, 16", 21.42, 39.83, 3, 4, 0, 0);
		assertEquals("05:29", makkah.substring(0, 5));
		// Each 24-hour time takes five characters plus a space, so index 24 starts the fifth time,
		// leaving Sunset, Maghrib and Isha.
		assertEquals("17:41 17:41 19:11", makkah.substring(24));
	}

	@Test
	public void hanafiAsrAndTwelveHourText() {
		assertEquals("5:18 am 6:34 am 12:20 pm 4:29 pm 6:07 pm 6:07 pm 7:18 pm",
				times("2026, 11, 16", 9.96, 76.33, 5.5, 3, 1, 1));
	}

	@Test
	public void maghribByAngleForJafari() {
		String[] jafari = times("2026, 11, 16", 9.96, 76.33, 5.5, 0, 0, 0).split(" ");
		// Both strings are fixed-width HH:mm, so string order matches time order.
		assertTrue(jafari[5] + " after sunset " + jafari[4], jafari[5].compareTo(jafari[4]) > 0);
	}

	@Test
	public void aTimeTheSunNeverReaches() {
		// At latitude 70 in June, the script gives five dashes for each time whose sun position
		// never comes.
		assertEquals("----- ----- 12:42 17:55 ----- ----- -----", times("2026, 5, 21", 70, 20, 2, 3, 0, 0));
	}
}
