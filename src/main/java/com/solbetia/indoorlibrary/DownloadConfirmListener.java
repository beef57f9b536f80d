/*
 * Positive-button handler for the redownload prompt: it closes the dialog first, then asks the
 * bridge to enqueue the package download.
 */
package com.solbetia.indoorlibrary;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final JsBridge bridge;

    DownloadConfirmListener(JsBridge jsBridge){
        this.bridge = jsBridge;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        bridge.startDownload();
    }
}
