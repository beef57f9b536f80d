/* Stand-in for the ZXing Android client's inactivity timer (obfuscated name
 * com.google.zxing.client.android.decode.d, not served by Maven Central): finishes the activity after five
 * minutes without a scan. a() scan seen (restart), b() pause, c() resume, d() shutdown. */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class d {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;

	public d(final Activity activity) {
		finish = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
	}

	public void a() {
		b();
		handler.postDelayed(finish, INACTIVITY_DELAY_MS);
	}

	public void b() {
		handler.removeCallbacks(finish);
	}

	public void c() {
		a();
	}

	public void d() {
		b();
	}
}
