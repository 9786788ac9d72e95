/*
 * Passes info messages straight to Android's Log under the given tag.
 */
package com.aldaza.magicmusic;

import android.util.Log;

public class MyLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
