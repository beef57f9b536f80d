/* Stand-in for the AltBeacon library's BackgroundPowerSaver (not served by Maven Central). With no scanning here there is no power to save; the activity sets the
 * background mode itself. */
package org.altbeacon.beacon.powersave;

import android.content.Context;

public class BackgroundPowerSaver {
	public BackgroundPowerSaver(Context context) {
	}
}
