package com.renravan.prayertime;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.renravan.prayertime.misc.Utilities;

/**
 * Plays the adhan from Utilities.createAdhanPlayer, at the saved adhan volume. When the sound
 * ends, or Utilities.stop_azan stops the service, the sound stops and the volume is put back.
 */
public class PrayerTimeAzan extends Service implements MediaPlayer.OnCompletionListener {

	MediaPlayer mp = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mp == null) {
			mp = Utilities.createAdhanPlayer(this);
			Utilities.setMaxVolume(this);
			mp.setOnCompletionListener(this);
			mp.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		stopAdhan();
		stopSelf();
	}

	@Override
	public void onDestroy() {
		stopAdhan();
		super.onDestroy();
	}

	private void stopAdhan() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			Utilities.restoreVolume(this);
		}
	}
}
