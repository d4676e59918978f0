/*
 * Alarm receiver for Asr; PrayerReceiver does everything under this name.
 */
package com.renravan.prayertime.receivers;

public class AsrReceiver extends PrayerReceiver {

	public AsrReceiver() {
		super("Asr");
	}
}
