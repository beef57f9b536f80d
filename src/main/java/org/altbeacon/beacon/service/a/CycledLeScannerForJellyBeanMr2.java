package org.altbeacon.beacon.service.a;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import java.util.Date;

/**
 * Class for scanning BLE advertisements using old native Android BLE APIs, available
 * on API 18 (Android 4.3) and beyond.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CycledLeScannerForJellyBeanMr2 extends b {

    private BluetoothAdapter.LeScanCallback j;

    public CycledLeScannerForJellyBeanMr2(Context context, long scanPeriod, long betweenScanPeriod, boolean backgroundFlag, a_2 scanner, org.altbeacon.a.a_2 parser) {
        super(context, scanPeriod, betweenScanPeriod, backgroundFlag, scanner, parser);
    }

    @Override
    protected void c() {
        try {
            // The adapter can be null, so stopping is skipped then.
            BluetoothAdapter adapter = h();
            if (adapter != null) {
                adapter.stopLeScan(k());
            }

        }
        catch (Exception e) {
            // Stopping the scan can throw inside Android; log it so the app does not crash.
            org.altbeacon.beacon.c.c.b(e, "CycledLeScannerForJellyBeanMr2", "Internal Android exception scanning for beacons");
        }
    }

    /**
     * Returns true while the next start time a is still ahead, and false once it has passed.
     */
    @Override
    protected boolean d() {
        long now = new Date().getTime();
        long millisecondsUntilStart = a - now;
        if (millisecondsUntilStart > 0) {
            org.altbeacon.beacon.c.c.a("CycledLeScannerForJellyBeanMr2", "Waiting to start next bluetooth scan for another %s milliseconds", millisecondsUntilStart);
            // Don't actually wait until the next scan time -- only wait up to 1 second.
            long sleepTime = millisecondsUntilStart > 1000 ? 1000 : millisecondsUntilStart;
            // When h is set, i() runs before the delayed callback is posted.
            if (h) {
                i();
            }
            e.postDelayed(new Runnable() {
                @Override
                public void run() {
                    a(true);
                }
            }, sleepTime);

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void e() {
        // Passes the same cached callback that g() and c() use, because stopLeScan only stops a
        // scan started with that exact instance.
        h().startLeScan(k());
    }

    @Override
    protected void g() {
        h().stopLeScan(k());
        b_3 = true;
    }

    /**
     * Creates the callback once and reuses it, so start and stop always refer to the same object.
     */
    private BluetoothAdapter.LeScanCallback k() {
        if (this.j == null) {
            this.j = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    org.altbeacon.beacon.c.c.a("CycledLeScannerForJellyBeanMr2", "got record");
                    // Each scan record is handed to g first, then the device and the same callback
                    // go to f.
                    g.a(device, rssi, scanRecord);
                    f.a(device, k());
                }
            };
        }
        return j;
    }
}
