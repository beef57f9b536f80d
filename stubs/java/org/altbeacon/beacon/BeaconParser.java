/* Stand-in for the AltBeacon library's BeaconParser (not served by Maven Central): takes the layout. */
package org.altbeacon.beacon;

public class BeaconParser {

	/**
	 * The layout is ignored and never checked; AltBeacon parses it and throws
	 * BeaconLayoutException on a malformed one.
	 */
	public BeaconParser setBeaconLayout(String beaconLayout) {
		return this;
	}
}
