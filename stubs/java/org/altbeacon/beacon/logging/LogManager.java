/* Stand-in for the AltBeacon library's LogManager (not served by Maven Central): d() debug, e() error with
 * the exception, formatted like String.format. */
package org.altbeacon.beacon.logging;

import android.util.Log;

public class LogManager {

	/**
	 * This always logs; AltBeacon's default logger drops debug messages.
	 */
	public static void d(String tag, String message, Object... args) {
		Log.d(tag, String.format(message, args));
	}

	public static void e(Throwable t, String tag, String message, Object... args) {
		Log.e(tag, String.format(message, args), t);
	}
}
