/* Stand-in for the AltBeacon library's BeaconManager (not served by Maven Central).
 * There is no Bluetooth scanning here, so ranging finds no beacons by itself; rangedBeacons(...) hands
 * beacons to the range notifier for every region being ranged (tests call it). */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BeaconManager {

	private static BeaconManager instance;

	private final List<BeaconParser> parsers = new ArrayList<BeaconParser>();
	private final List<BeaconConsumer> consumers = new ArrayList<BeaconConsumer>();
	private final List<Region> rangedRegions = new ArrayList<Region>();
	private RangeNotifier rangeNotifier;

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager();
		}
		return instance;
	}

	private BeaconManager() {
		parsers.add(new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
	}

	public void bind(final BeaconConsumer consumer) {
		if (consumers.contains(consumer)) {
			return;
		}
		consumers.add(consumer);
		// the service connects asynchronously
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (consumers.contains(consumer)) {
					consumer.onBeaconServiceConnect();
				}
			}
		});
	}

	public void unbind(BeaconConsumer consumer) {
		consumers.remove(consumer);
		if (consumers.isEmpty()) {
			rangedRegions.clear();
		}
	}

	public boolean isBound(BeaconConsumer consumer) {
		return consumers.contains(consumer);
	}

	// scan timing and background mode: there is no scanner here to apply them to
	public void setBackgroundMode(boolean backgroundMode) {
	}

	/** Foreground scan period in ms. */
	public void setForegroundScanPeriod(long period) {
	}

	/** Foreground time between scans in ms. */
	public void setForegroundBetweenScanPeriod(long period) {
	}

	public List<BeaconParser> getBeaconParsers() {
		return parsers;
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	/**
	 * This never throws, even before bind; AltBeacon throws RemoteException until
	 * onBeaconServiceConnect has been called.
	 */
	public void startRangingBeaconsInRegion(Region region) throws android.os.RemoteException {
		if (!rangedRegions.contains(region)) {
			rangedRegions.add(region);
		}
	}

	/** Test hook: delivers these beacons, as one ranging cycle would, for every ranged region. */
	public void rangedBeacons(Collection<Beacon> beacons) {
		for (Region region : new ArrayList<Region>(rangedRegions)) {
			if (rangeNotifier != null) {
				rangeNotifier.didRangeBeaconsInRegion(beacons, region);
			}
		}
	}
}
