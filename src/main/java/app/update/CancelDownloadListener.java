/*
 * Cancel button of the download progress dialog: it closes the dialog and sets the manager's
 * cancelled flag, which ends DownloadTask's read loop.
 */
package app.update;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    CancelDownloadListener(UpdateManager manager) {
        this.manager = manager;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.progressDialog.dismiss();
        manager.cancelled = true;
        dialog.cancel();
    }
}
