/* Stand-in for the AltBeacon library's Region (not served by Maven Central): a ranged region; null
 * identifiers match every beacon. */
package org.altbeacon.beacon;

public class Region {

	/**
	 * All arguments are dropped and equals is Object's, so two regions built alike are still
	 * different. AltBeacon keeps the arguments and compares regions by uniqueId.
	 */
	public Region(String uniqueId, Object id1, Object id2, Object id3) {
	}
}
