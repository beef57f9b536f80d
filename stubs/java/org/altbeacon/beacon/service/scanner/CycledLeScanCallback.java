/* Stand-in for the AltBeacon library's CycledLeScanCallback (not served by Maven Central). */
package org.altbeacon.beacon.service.scanner;

import android.bluetooth.BluetoothDevice;

public interface CycledLeScanCallback {
	void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
