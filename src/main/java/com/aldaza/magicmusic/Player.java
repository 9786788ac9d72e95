/*
 * Plays one song at a time from a URL with MediaPlayer and reports state and progress through the
 * overridable updateState and updateProgress, which here go to the given RingTone. playUrl
 * releases any earlier player and prepares asynchronously; callbacks from a replaced player are
 * ignored by comparing it with the current one. While playing, a runnable on the main looper
 * reports position and duration once a second. Public methods and callbacks synchronize on the
 * instance, sharing state with that runnable.
 */
package com.aldaza.magicmusic;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_STOPPED = 3;
	public static final int STATE_FINISHED = 4;
	public static final int STATE_ERROR = 5;

	private RingTone ringtone;
	private MediaPlayer mediaPlayer;
	private String songCode;
	private int state;
	/**
	 * Set only by onPause when it interrupts playing, so onResume restarts only what the
	 * activity's pause stopped; a pause by the game clears it.
	 */
	private boolean resumeOnResume;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable progress = new Runnable() {

		@Override
		public void run() {
			synchronized (Player.this) {
				if (state == STATE_PLAYING) {
					updateProgress(songCode, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	public Player(RingTone ringtone) {
		this.ringtone = ringtone;
	}

	protected void updateProgress(String songCode, int duration, int cur) {
		ringtone.updatePreListenProgress(songCode, duration, cur);
	}

	protected void updateState(String songCode, int state) {
		ringtone.updatePreListenState(songCode, state);
	}

	private void setState(int state) {
		this.state = state;
		updateState(songCode, state);
		// Dropping any pending tick keeps at most one progress loop, and entering PLAYING posts a
		// fresh one that reports at once.
		handler.removeCallbacks(progress);
		if (state == STATE_PLAYING) {
			handler.post(progress);
		}
	}

	public synchronized void playUrl(String songCode, String url) {
		stopAll();
		this.songCode = songCode;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			setState(STATE_ERROR);
		}
	}

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		if (mp == mediaPlayer) {
			mp.start();
			setState(STATE_PLAYING);
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (mp == mediaPlayer) {
			setState(STATE_FINISHED);
		}
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mediaPlayer) {
			setState(STATE_ERROR);
		}
		return true;
	}

	public synchronized void pause() {
		resumeOnResume = false;
		if (state == STATE_PLAYING) {
			mediaPlayer.pause();
			setState(STATE_PAUSED);
		}
	}

	public synchronized void play() {
		if (state == STATE_PAUSED) {
			mediaPlayer.start();
			setState(STATE_PLAYING);
		}
	}

	public synchronized void stop() {
		if (state == STATE_PLAYING || state == STATE_PAUSED) {
			mediaPlayer.stop();
			setState(STATE_STOPPED);
		}
	}

	public synchronized void stopAll() {
		stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Zero matches no STATE constant and is not reported, so pause, play and stop do nothing
		// until a new song is prepared.
		state = 0;
	}

	public synchronized void onPause() {
		if (state == STATE_PLAYING) {
			pause();
			resumeOnResume = true;
		}
	}

	public synchronized void onResume() {
		if (resumeOnResume) {
			resumeOnResume = false;
			play();
		}
	}
}
