/*
 * Alarm receiver for Magrib, spelled the way the saved settings keys spell it.
 */
package com.renravan.prayertime.receivers;

public class MagribReceiver extends PrayerReceiver {

	public MagribReceiver() {
		super("Magrib");
	}
}
