/*
 * Alarm receiver for Fajr; PrayerReceiver does everything under this name.
 */
package com.renravan.prayertime.receivers;

public class FajrReceiver extends PrayerReceiver {

	public FajrReceiver() {
		super("Fajr");
	}
}
