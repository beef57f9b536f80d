/*
 * Dialog button handler that closes the dialog before asking the activity to open its
 * text-to-speech settings.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;

class RestartListener implements DialogInterface.OnClickListener {
    final RangingActivity activity;

    RestartListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.openTtsSettings();
    }
}
