/* Stand-in for the AltBeacon library's background power saver (obfuscated name org.altbeacon.beacon.d.a_2,
 * not served by Maven Central). With no scanning here there is no power to save; the activity sets the
 * background mode itself. */
package org.altbeacon.beacon.d;

import android.content.Context;

public class a_2 {
	public a_2(Context context) {
	}
}
