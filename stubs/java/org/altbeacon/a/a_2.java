/* Stand-in for the AltBeacon library's Bluetooth crash resolver (obfuscated name org.altbeacon.a.a_2, not
 * served by Maven Central). It only watches for a Bluetooth stack failure, which is not modelled here. */
package org.altbeacon.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class a_2 {

	/** Told of every scanned device. */
	public void a(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
	}
}
