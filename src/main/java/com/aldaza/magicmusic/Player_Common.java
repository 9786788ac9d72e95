/*
 * Player whose reports go to a RingTone_Common; the base gets null because both of its uses are
 * overridden here.
 */
package com.aldaza.magicmusic;

public class Player_Common extends Player {
	private RingTone_Common ringtone;

	public Player_Common(RingTone_Common ringtone) {
		super(null);
		this.ringtone = ringtone;
	}

	@Override
	protected void updateProgress(String songCode, int duration, int cur) {
		ringtone.updatePreListenProgress(songCode, duration, cur);
	}

	@Override
	protected void updateState(String songCode, int state) {
		ringtone.updatePreListenState(songCode, state);
	}
}
