/*
 * Sends debug messages to the Android log while the static enabled flag is true.
 */
package com.torsatix.recovermyfiles;

import android.util.Log;

public class Logger {

	private static boolean enabled = true;

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

}
