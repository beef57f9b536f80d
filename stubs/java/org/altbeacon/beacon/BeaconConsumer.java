/* Stand-in for the AltBeacon library's BeaconConsumer (not served by Maven Central). */
package org.altbeacon.beacon;

public interface BeaconConsumer {
	void onBeaconServiceConnect();
}
