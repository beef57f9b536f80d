/*
 * Negative-button handler for the redownload prompt built by JsBridge: it only closes the dialog,
 * so no download starts.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final JsBridge bridge;

    CancelDownloadListener(JsBridge jsbridge){
        this.bridge = jsbridge;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
