/*
 * Stand-in for the native game, which isn't here: Robolectric shadows answer the native
 * methods of RingTone, RingTone_Common and SMSPay, and record each call with its arguments
 * so that a test reads what the game was told. robolectric.properties registers them.
 */
package com.aldaza.magicmusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeGame {
	public static final List<String> calls = new Vector<String>();

	static void told(String method, Object... args) {
		calls.add(method + Arrays.toString(args));
	}

	/** Waits, running the main looper, until the game has been told the call; fails after ten seconds. */
	public static void await(String call) throws InterruptedException {
		for (int i = 0; i < 200 && !calls.contains(call); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(call + " not in " + calls, calls.contains(call));
	}

	@Implements(RingTone.class)
	public static class ShadowRingTone {
		@Implementation
		protected static void nativeOnPrelistenListener(int type, int duration, int cur, int state, String song_code, String prelistening_type) {
			told("RingTone.nativeOnPrelistenListener", type, duration, cur, state, song_code, prelistening_type);
		}

		@Implementation
		protected static void nativeOnDownLoadListener(String ringid, int state, int loadedsize, int allsize) {
			told("RingTone.nativeOnDownLoadListener", ringid, state, loadedsize, allsize);
		}
	}

	@Implements(RingTone_Common.class)
	public static class ShadowRingTone_Common {
		@Implementation
		protected static void nativeOnPrelistenListener(int type, int duration, int cur, int state, String song_code, String prelistening_type) {
			told("RingTone_Common.nativeOnPrelistenListener", type, duration, cur, state, song_code, prelistening_type);
		}
	}

	@Implements(SMSPay.class)
	public static class ShadowSMSPay {
		@Implementation
		protected static void nativePayFail(int type, String code, String error) {
			told("SMSPay.nativePayFail", type, code, error);
		}

		@Implementation
		protected static void nativePaySucc(int type, String code, String error) {
			told("SMSPay.nativePaySucc", type, code, error);
		}
	}
}
