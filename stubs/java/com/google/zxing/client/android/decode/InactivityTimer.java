/* Stand-in for the ZXing Android client's InactivityTimer (not served by Maven Central): finishes the activity
 * after five minutes without a scan. onActivity() restarts the wait. */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;

	public InactivityTimer(final Activity activity) {
		finish = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
	}

	public void onActivity() {
		onPause();
		// Counts down even while charging, whereas ZXing's timer pauses while plugged in.
		handler.postDelayed(finish, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		handler.removeCallbacks(finish);
	}

	public void onResume() {
		onActivity();
	}

	public void shutdown() {
		onPause();
	}
}
