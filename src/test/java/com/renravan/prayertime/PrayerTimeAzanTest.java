/*
 * Starts the adhan service with a Fajr intent and checks its player: which source it plays, the
 * music volume while playing and afterwards, and how the player ends. Each test first fixes the
 * music volume at 3 and the saved adhan volume at 50.
 */
package com.renravan.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.renravan.prayertime.misc.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** The adhan service plays at the saved volume and puts the volume back. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeAzanTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private DataSource bundled;

	@Before
	public void phone() {
		// the phone's sound files last a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The bundled resource the service plays when no file is saved or the saved file fails to
		// load.
		bundled = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.azan1);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Utilities.setAdhanVolume_int(app, 50);
	}

	/**
	 * Runs create and then startCommand, as the system would; onStartCommand builds the player
	 * only while mp is null.
	 */
	private ServiceController<PrayerTimeAzan> start() {
		return Robolectric.buildService(PrayerTimeAzan.class, new Intent().putExtra("prayer", "Fajr"))
				.create().startCommand(0, 1);
	}

	@Test
	public void itPlaysTheBundledAdhanWhenNoFileIsSavedAndRestoresTheVolumeAtTheEnd() {
		PrayerTimeAzan azan = start().get();

		assertTrue(azan.mp.isPlaying());
		assertEquals(bundled, shadowOf(azan.mp).getDataSource());
		// 50 percent of the stream's maximum, using integer division; for example, a maximum of 15
		// gives 7.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Two seconds outlast the one-second sound, so onCompletion runs: the volume returns to 3
		// and the service stops itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(azan).isStoppedBySelf());
	}

	@Test
	public void aSavedFileThatWontPlayFallsBackAndStoppingRestoresTheVolume() {
		Utilities.saveSettings(app, "adhanPath", "/sdcard/gone.mp3");
		// The saved path throws on load, so the player falls back to the bundled sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException("no such file"));
		ServiceController<PrayerTimeAzan> service = start();
		ShadowMediaPlayer player = shadowOf(service.get().mp);
		assertEquals(bundled, player.getDataSource());

		// destroy runs onDestroy, which stops and releases the player and restores the volume.
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aSavedFileIsPlayed() {
		Utilities.saveSettings(app, "adhanPath", "/sdcard/adhan.mp3");
		assertEquals(DataSource.toDataSource("/sdcard/adhan.mp3"), shadowOf(start().get().mp).getDataSource());
	}
}
