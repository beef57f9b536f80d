/* Stand-in for the AltBeacon library's AndroidModel (not served by Maven Central): forThisDevice() describes
 * this device (version;build;model;manufacturer). */
package org.altbeacon.beacon.distance;

import android.os.Build;

public class AndroidModel {

	private final String description;

	private AndroidModel(String description) {
		this.description = description;
	}

	public static AndroidModel forThisDevice() {
		return new AndroidModel(Build.VERSION.RELEASE + ";" + Build.ID + ";" + Build.MODEL + ";" + Build.MANUFACTURER);
	}

	@Override
	public String toString() {
		return description;
	}
}
