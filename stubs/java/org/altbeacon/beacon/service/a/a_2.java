/* Stand-in for the AltBeacon library's cycled scan callback (obfuscated name
 * org.altbeacon.beacon.service.a.a_2, not served by Maven Central). */
package org.altbeacon.beacon.service.a;

import android.bluetooth.BluetoothDevice;

public interface a_2 {
	void a(BluetoothDevice device, int rssi, byte[] scanRecord);
}
