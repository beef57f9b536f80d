/*
 * Dialog button handler that only dismisses the dialog it is attached to and leaves the activity's
 * state untouched.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final RangingActivity activity;

    CloseDialogListener(RangingActivity activity){
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
