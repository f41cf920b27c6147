/*
 * Tests AudioClip against Robolectric's ShadowMediaPlayer. Every source is reported as 1000 ms
 * long with no preparation delay, and each new player's shadow is kept in creation order, so
 * players.get(n) belongs to the n-th clip that made a player. Callbacks queued on the main looper
 * run only when idle() advances its clock, which lets the tests look at a clip both before and
 * after a pending start.
 */
package com.quaretia.GraalClassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's ShadowMediaPlayer is the media device: every source lasts 1 s and prepares at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioClipTest
{
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Duration 1000 ms and preparation delay 0 for any source, missing files included.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
		{
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	/**
	 * Advances the paused main looper by ms and runs every task due by then; idle(0) runs only
	 * what is already queued.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private AudioClip prepared(String name) {
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), name);
		// Runs the queued preparation, so the returned clip is ready and later calls act at once.
		idle(0);
		return clip;
	}

	@Test
	public void assetClipPlaysPausesResumesAndStops() {
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), "/assets/sfx/hit.ogg");
		clip.play();
		// Still false because the start waits on the looper until preparation completes.
		assertFalse(clip.isPlaying());
		idle(0);
		assertTrue(players.get(0).isReallyPlaying());
		clip.pause();
		assertFalse(players.get(0).isReallyPlaying());
		clip.resume();
		assertTrue(clip.isPlaying());
		assertTrue(players.get(0).isReallyPlaying());
		clip.pause();
		assertFalse(players.get(0).isReallyPlaying());
		clip.resume();
		clip.stop();
		assertFalse(clip.isPlaying());
		assertFalse(players.get(0).isReallyPlaying());
	}

	@Test
	public void stopCancelsAStartStillToCome() {
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), "/assets/sfx/hit.ogg");
		// A stop before idle(0) must cancel the pending start; the second round checks that a
		// doubled play is cancelled as well.
		clip.play();
		clip.stop();
		idle(0);
		assertFalse(clip.isPlaying());
		assertFalse(players.get(0).isReallyPlaying());
		clip.play();
		clip.play();
		clip.stop();
		idle(0);
		assertFalse(clip.isPlaying());
		assertFalse(players.get(0).isReallyPlaying());
	}

	@Test
	public void playWhilePlayingRestartsFromTheStart() throws Exception {
		File file = File.createTempFile("clip", ".ogg");
		AudioClip clip = prepared(file.getPath());
		// Left 0.2 and right 0.8 are passed on as the player's volumes.
		clip.play(0.2f, 0.8f);
		assertEquals(0.8f, players.get(0).getRightVolume(), 0);
		// 600 ms into the 1000 ms clip; a replay must restart it, so after idle(0) the position
		// must be below 600.
		idle(600);
		clip.play();
		idle(0);
		assertTrue(players.get(0).isReallyPlaying());
		assertTrue(players.get(0).getCurrentPositionRaw() < 600);
	}

	@Test
	public void loopRestartsUntilStopped() {
		AudioClip clip = prepared("/assets/sfx/hit.ogg");
		clip.loop();
		clip.play();
		// 1500 ms exceeds the 1000 ms clip, so it still plays only because looping restarted it.
		idle(1500);
		assertTrue(players.get(0).isReallyPlaying());
		clip.stop();
		// After stop, one play must not loop: the clip ends at 1000 ms, which is before the 1500
		// ms idle ends.
		clip.play();
		idle(1500);
		assertFalse(clip.isPlaying());
		assertFalse(players.get(0).isReallyPlaying());
	}

	@Test
	public void releasedMissingOrFailedClipsMakeNoSound() {
		AudioClip missing = prepared("/no/such/file.ogg");
		missing.play();
		assertFalse(missing.isPlaying());
		// A missing file creates no player at all.
		assertTrue(players.isEmpty());

		AudioClip released = prepared("/assets/sfx/hit.ogg");
		released.release();
		released.play();
		idle(0);
		assertFalse(released.isPlaying());

		AudioClip failed = prepared("/assets/sfx/hit.ogg");
		// The released clip made player 0, so player 1 belongs to the failed clip; after the error
		// its shadow must reach END, meaning the clip released it.
		players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		failed.play();
		assertFalse(failed.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}
}
