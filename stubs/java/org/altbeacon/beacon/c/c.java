/* Stand-in for the AltBeacon library's log manager (obfuscated name org.altbeacon.beacon.c.c, not served
 * by Maven Central): a() debug, b() error with the exception, formatted like String.format. */
package org.altbeacon.beacon.c;

import android.util.Log;

public class c {

	public static void a(String tag, String message, Object... args) {
		Log.d(tag, String.format(message, args));
	}

	public static void b(Throwable t, String tag, String message, Object... args) {
		Log.e(tag, String.format(message, args), t);
	}
}
