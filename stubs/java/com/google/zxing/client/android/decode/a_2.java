/* Stand-in for the ZXing Android client's beep manager (obfuscated name
 * com.google.zxing.client.android.decode.a_2, not served by Maven Central): a() reads whether to beep (only
 * in normal ringer mode), b() beeps after a scan. */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public final class a_2 {

	private final Activity activity;
	private boolean beep;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	public void a() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		beep = audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public void b() {
		if (beep) {
			final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					tone.release();
				}
			}, 300);
		}
	}
}
