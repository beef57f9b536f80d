/* Stand-in for the AltBeacon library's BeaconParser (not served by Maven Central): keeps the layout. */
package org.altbeacon.beacon;

public class BeaconParser {

	private String layout;

	public BeaconParser setBeaconLayout(String beaconLayout) {
		layout = beaconLayout;
		return this;
	}

	public String toString() {
		return layout;
	}
}
