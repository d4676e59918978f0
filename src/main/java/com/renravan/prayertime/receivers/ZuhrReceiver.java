/*
 * Alarm receiver for Zuhr; PrayerReceiver does everything under this name.
 */
package com.renravan.prayertime.receivers;

public class ZuhrReceiver extends PrayerReceiver {

	public ZuhrReceiver() {
		super("Zuhr");
	}
}
