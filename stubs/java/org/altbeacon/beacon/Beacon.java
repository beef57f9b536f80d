/* Stand-in for the AltBeacon library's Beacon (not served by Maven Central): getId1(), getId2(), getId3()
 * the three identifiers (uuid, major, minor), getRssi() the rssi. */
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

	/**
	 * Identifiers are plain strings here, while AltBeacon's getId1() to getId3() return Identifier
	 * objects.
	 */
	public String getId1() {
		return id1;
	}

	public String getId2() {
		return id2;
	}

	public String getId3() {
		return id3;
	}

	public int getRssi() {
		return rssi;
	}
}
