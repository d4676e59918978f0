package com.renravan.prayertime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renravan.prayertime.misc.Utilities;

/**
 * Fired by the daily alarm that Utilities.setAlarm sets for one prayer: marks that prayer current,
 * shows its notification and starts its adhan. The prayer name is spelled as the list spells it,
 * since the adhan mode is saved as "adhan" + that name.
 */
public abstract class PrayerReceiver extends BroadcastReceiver {

	private final String prayer;

	PrayerReceiver(String prayer) {
		this.prayer = prayer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Utilities.saveCurrentPrayer(context, prayer);
		// both check the saved settings themselves: Never, the adhan mode and the ringer
		Utilities.show_notification(context, prayer);
		Utilities.start_azan(context, prayer);
	}
}
