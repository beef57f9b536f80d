/*
 * Dialog button handler that opens the system screen for installing text-to-speech voice data. It
 * uses the same action string as TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;
import android.content.Intent;

class TtsInstallListener implements DialogInterface.OnClickListener {
    final RangingActivity activity;

    TtsInstallListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
        activity.startActivity(intent);
    }
}
