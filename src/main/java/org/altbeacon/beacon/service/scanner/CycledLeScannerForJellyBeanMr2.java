package org.altbeacon.beacon.service.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.bluetooth.BluetoothCrashResolver;

import java.util.Date;

/**
 * Class for scanning BLE advertisements using old native Android BLE APIs, available
 * on API 18 (Android 4.3) and beyond.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CycledLeScannerForJellyBeanMr2 extends CycledLeScanner {

    private BluetoothAdapter.LeScanCallback leScanCallback;

    public CycledLeScannerForJellyBeanMr2(Context context, long scanPeriod, long betweenScanPeriod, boolean backgroundFlag, CycledLeScanCallback cycledLeScanCallback, BluetoothCrashResolver crashResolver) {
        super(context, scanPeriod, betweenScanPeriod, backgroundFlag, cycledLeScanCallback, crashResolver);
    }

    @Override
    protected void stopScan() {
        try {
            // The adapter can be null, so stopping is skipped then.
            BluetoothAdapter adapter = getBluetoothAdapter();
            if (adapter != null) {
                adapter.stopLeScan(getLeScanCallback());
            }

        }
        catch (Exception e) {
            // Stopping the scan can throw inside Android; log it so the app does not crash.
            LogManager.e(e, "CycledLeScannerForJellyBeanMr2", "Internal Android exception scanning for beacons");
        }
    }

    /**
     * Returns true while the next scan cycle's start time is still ahead, and false once it has passed.
     */
    @Override
    protected boolean deferScanIfNeeded() {
        long now = new Date().getTime();
        long millisecondsUntilStart = mNextScanCycleStartTime - now;
        if (millisecondsUntilStart > 0) {
            LogManager.d("CycledLeScannerForJellyBeanMr2", "Waiting to start next bluetooth scan for another %s milliseconds", millisecondsUntilStart);
            // Don't actually wait until the next scan time -- only wait up to 1 second.
            long sleepTime = millisecondsUntilStart > 1000 ? 1000 : millisecondsUntilStart;
            // In the background the wake-up alarm is set before the delayed callback is posted.
            if (mBackgroundFlag) {
                setWakeUpAlarm();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanLeDevice(true);
                }
            }, sleepTime);

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void startScan() {
        // Passes the same cached callback that finishScan() and stopScan() use, because stopLeScan only stops a
        // scan started with that exact instance.
        getBluetoothAdapter().startLeScan(getLeScanCallback());
    }

    @Override
    protected void finishScan() {
        getBluetoothAdapter().stopLeScan(getLeScanCallback());
        mScanningPaused = true;
    }

    /**
     * Creates the callback once and reuses it, so start and stop always refer to the same object.
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        if (this.leScanCallback == null) {
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    LogManager.d("CycledLeScannerForJellyBeanMr2", "got record");
                    // Each scan record is handed to the cycled scan callback first, then the device
                    // and the same callback go to the crash resolver.
                    mCycledLeScanCallback.onLeScan(device, rssi, scanRecord);
                    mBluetoothCrashResolver.notifyScannedDevice(device, getLeScanCallback());
                }
            };
        }
        return leScanCallback;
    }
}
