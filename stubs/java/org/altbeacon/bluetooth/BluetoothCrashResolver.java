/* Stand-in for the AltBeacon library's BluetoothCrashResolver (not served by Maven Central). It only watches
 * for a Bluetooth stack failure, which is not modelled here. */
package org.altbeacon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothCrashResolver {

	/** Told of every scanned device. */
	public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
	}
}
