/* Stand-in for the AltBeacon library's device model (obfuscated name org.altbeacon.beacon.b.a_2, not served
 * by Maven Central): a() describes this device (version;build;model;manufacturer). */
package org.altbeacon.beacon.b;

import android.os.Build;

public class a_2 {

	public static String a() {
		return Build.VERSION.RELEASE + ";" + Build.ID + ";" + Build.MODEL + ";" + Build.MANUFACTURER;
	}
}
