/* Stand-in for the AltBeacon library's CycledLeScanner (not served by Maven Central): scanLeDevice(true) runs
 * scan cycles (scan for the scan period, wait the time between scans), scanLeDevice(false) stops. Subclasses
 * start (startScan), finish (finishScan), stop (stopScan) the scan and may defer it (deferScanIfNeeded). */
package org.altbeacon.beacon.service.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.altbeacon.bluetooth.BluetoothCrashResolver;

public abstract class CycledLeScanner {

	protected long mNextScanCycleStartTime;
	protected boolean mScanningPaused;
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	protected BluetoothCrashResolver mBluetoothCrashResolver;
	protected CycledLeScanCallback mCycledLeScanCallback;
	protected boolean mBackgroundFlag;

	private final long scanPeriod;
	private final long betweenScanPeriod;

	public CycledLeScanner(Context context, long scanPeriod, long betweenScanPeriod, boolean backgroundFlag,
			CycledLeScanCallback cycledLeScanCallback, BluetoothCrashResolver crashResolver) {
		this.scanPeriod = scanPeriod;
		this.betweenScanPeriod = betweenScanPeriod;
		mBackgroundFlag = backgroundFlag;
		mCycledLeScanCallback = cycledLeScanCallback;
		mBluetoothCrashResolver = crashResolver;
	}

	protected abstract void stopScan();

	protected abstract boolean deferScanIfNeeded();

	protected abstract void startScan();

	protected abstract void finishScan();

	protected BluetoothAdapter getBluetoothAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/** Wake-up alarm for the background: the handler's delayed post already wakes the cycle here. */
	protected void setWakeUpAlarm() {
	}

	protected void scanLeDevice(boolean enable) {
		if (!enable) {
			mHandler.removeCallbacksAndMessages(null);
			stopScan();
			return;
		}
		if (deferScanIfNeeded()) {
			return;
		}
		mScanningPaused = false;
		startScan();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				finishScan();
				mNextScanCycleStartTime = System.currentTimeMillis() + betweenScanPeriod;
				scanLeDevice(true);
			}
		}, scanPeriod);
	}
}
