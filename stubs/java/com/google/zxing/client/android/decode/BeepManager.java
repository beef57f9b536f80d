/* Stand-in for the ZXing Android client's BeepManager (not served by Maven Central): updatePrefs() reads
 * whether to beep (only in normal ringer mode), playBeepSoundAndVibrate() beeps after a scan. */
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public final class BeepManager {

	private final Activity activity;
	private boolean beep;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void updatePrefs() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		beep = audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * Never vibrates, unlike ZXing's, which vibrates when that preference is on.
	 */
	public void playBeepSoundAndVibrate() {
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
