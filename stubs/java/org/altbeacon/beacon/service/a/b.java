/* Stand-in for the AltBeacon library's cycled LE scanner base (obfuscated name
 * org.altbeacon.beacon.service.a.b, not served by Maven Central): a(true) runs scan cycles (scan for the
 * scan period, wait the time between scans), a(false) stops. Subclasses start (e), finish (g), stop (c)
 * the scan and may defer it (d). */
package org.altbeacon.beacon.service.a;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class b {

	protected long a; // start time of the next scan cycle
	protected boolean b_3; // scanning paused
	protected Handler e = new Handler(Looper.getMainLooper());
	protected org.altbeacon.a.a_2 f;
	protected a_2 g;
	protected boolean h; // background mode

	private final long scanPeriod;
	private final long betweenScanPeriod;

	public b(Context context, long scanPeriod, long betweenScanPeriod, boolean backgroundFlag, a_2 callback,
			org.altbeacon.a.a_2 crashResolver) {
		this.scanPeriod = scanPeriod;
		this.betweenScanPeriod = betweenScanPeriod;
		h = backgroundFlag;
		g = callback;
		f = crashResolver;
	}

	protected abstract void c();

	protected abstract boolean d();

	protected abstract void e();

	protected abstract void g();

	protected BluetoothAdapter h() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/** Wake-up alarm for the background: the handler's delayed post already wakes the cycle here. */
	protected void i() {
	}

	protected void a(boolean enable) {
		if (!enable) {
			e.removeCallbacksAndMessages(null);
			c();
			return;
		}
		if (d()) {
			return;
		}
		b_3 = false;
		e();
		e.postDelayed(new Runnable() {
			public void run() {
				g();
				a = System.currentTimeMillis() + betweenScanPeriod;
				a(true);
			}
		}, scanPeriod);
	}
}
