/*
 * Static pass-throughs that write info and error lines to Android's Log under the caller's tag.
 */
package com.sydedor.AdPublisher;

import android.util.Log;

public class AdLogger {
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
