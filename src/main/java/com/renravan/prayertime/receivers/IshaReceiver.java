/*
 * Alarm receiver for Isha; PrayerReceiver does everything under this name.
 */
package com.renravan.prayertime.receivers;

public class IshaReceiver extends PrayerReceiver {

	public IshaReceiver() {
		super("Isha");
	}
}
