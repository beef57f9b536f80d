/*
 * Dialog button handler that closes its dialog and does nothing else, so pressing it leaves all
 * activity state as it was.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final RangingActivity activity;

    DismissDialogListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
