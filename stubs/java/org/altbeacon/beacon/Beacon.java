/* Stand-in for the AltBeacon library's Beacon (obfuscated getters, not served by Maven Central):
 * b(), c(), d() the three identifiers (uuid, major, minor), g() the rssi. */
package org.altbeacon.beacon;

public class Beacon {

	private final String id1;
	private final String id2;
	private final String id3;
	private final int rssi;

	public Beacon(String id1, String id2, String id3, int rssi) {
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
		this.rssi = rssi;
	}

	public String b() {
		return id1;
	}

	public String c() {
		return id2;
	}

	public String d() {
		return id3;
	}

	public int g() {
		return rssi;
	}
}
