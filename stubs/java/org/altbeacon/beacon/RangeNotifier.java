/* Stand-in for the AltBeacon library's RangeNotifier (not served by Maven Central). */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
