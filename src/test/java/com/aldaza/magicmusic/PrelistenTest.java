/*
 * Robolectric tests of pre-listening: the game's start, pause, resume and stop calls, the
 * activity's pause and resume, an unplayable URL, and RingTone_Common's player. song registers a
 * 5000 ms track with ShadowMediaPlayer for each URL, and results are read from the prelisten
 * listener calls NativeGame records.
 */
package com.aldaza.magicmusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrelistenTest {

	static String song(String songCode) {
		String url = "http://127.0.0.1/" + songCode + ".mp3";
		// A 5000 ms track that prepares without delay; a URL with no entry, as in
		// unplayableUrlIsAState, ends in STATE_ERROR.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(5000, 0));
		return url;
	}

	static String state(String songCode, int state) {
		// The state report the tests expect for songCode, with the other arguments fixed.
		return "RingTone.nativeOnPrelistenListener[1, 0, 0, " + state + ", " + songCode + ", s]";
	}

	static MediaPlayer mediaPlayer(Player player) {
		return ReflectionHelpers.getField(player, "mediaPlayer");
	}

	static void play(String songCode) throws InterruptedException {
		RingTone.startPrelisten(songCode, song(songCode), 1);
		NativeGame.await(state(songCode, Player.STATE_PLAYING));
	}

	@Test
	public void secondSongStopsTheFirstAndPlaysToTheEnd() throws InterruptedException {
		MagicMusicTest.start();
		play("s1");
		// A second on the looper lets the progress runnable report 1000 ms of 5000.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		NativeGame.await("RingTone.nativeOnPrelistenListener[0, 5000, 1000, 0, s1, s]");

		play("s2");
		// Starting s2 stops s1 first, so s1 reports STOPPED and, its player released, never
		// FINISHED.
		assertTrue(NativeGame.calls.contains(state("s1", Player.STATE_STOPPED)));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
		NativeGame.await(state("s2", Player.STATE_FINISHED));
		assertFalse(NativeGame.calls.contains(state("s1", Player.STATE_FINISHED)));
	}

	@Test
	public void gameControlsTheSong() throws InterruptedException {
		MagicMusicTest.start();
		play("s1");
		RingTone.pausePrelisten();
		assertTrue(NativeGame.calls.contains(state("s1", Player.STATE_PAUSED)));
		// Reads the private MediaPlayer to check real playback, not just the reported state.
		assertFalse(mediaPlayer(RingTone.player).isPlaying());
		NativeGame.calls.clear();
		RingTone.resumePrelisten();
		assertTrue(NativeGame.calls.contains(state("s1", Player.STATE_PLAYING)));
		assertTrue(mediaPlayer(RingTone.player).isPlaying());
		RingTone.stopPrelisten();
		assertTrue(NativeGame.calls.contains(state("s1", Player.STATE_STOPPED)));
		assertFalse(mediaPlayer(RingTone.player).isPlaying());

		play("s2");
		RingTone.stopAllPrelisten();
		assertTrue(NativeGame.calls.contains(state("s2", Player.STATE_STOPPED)));
		// stopAllPrelisten releases the MediaPlayer and nulls the field.
		assertNull(mediaPlayer(RingTone.player));
	}

	@Test
	public void magicMusicPausedAndResumed() throws InterruptedException {
		ActivityController<MagicMusic> controller = MagicMusicTest.start();
		play("s1");
		controller.pause();
		assertFalse(mediaPlayer(RingTone.player).isPlaying());
		controller.resume();
		assertTrue(mediaPlayer(RingTone.player).isPlaying());

		// After a pause by the game, the activity's pause and resume must not restart the song.
		RingTone.pausePrelisten();
		controller.pause();
		controller.resume();
		assertFalse(mediaPlayer(RingTone.player).isPlaying());
	}

	@Test
	public void unplayableUrlIsAState() throws InterruptedException {
		MagicMusicTest.start();
		RingTone.startPrelisten("bad", "http://127.0.0.1/bad.mp3", 1);
		NativeGame.await(state("bad", Player.STATE_ERROR));
	}

	@Test
	public void ringToneCommonControlsItsPlayer() throws InterruptedException {
		MagicMusicTest.start();
		RingTone_Common.player.playUrl("c1", song("c1"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		RingTone_Common.pausePrelisten();
		RingTone_Common.resumePrelisten();
		RingTone_Common.stopPrelisten();
		for (int state : new int[] { Player.STATE_PLAYING, Player.STATE_PAUSED, Player.STATE_PLAYING, Player.STATE_STOPPED }) {
			// remove consumes one matching entry, so both PLAYING reports must be there; their
			// order is not checked.
			assertTrue(NativeGame.calls.remove("RingTone_Common.nativeOnPrelistenListener[1, 0, 0, " + state + ", c1, s]"));
		}
	}
}
