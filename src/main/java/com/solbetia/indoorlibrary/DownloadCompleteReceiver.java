/*
 * On a download-complete broadcast, looks up the downloaded file's URI by the id in the intent and
 * opens the package installer on it through the owning activity.
 */
package com.solbetia.indoorlibrary;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 监听 JsBridge.startDownload 的下载完成, 然后安装下载的 market.apk
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
    final RangingActivity activity;

    DownloadCompleteReceiver(RangingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A null URI, as for a download that didn't succeed, launches nothing.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // Gives the installer read access to the content URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(install);
        }
    }
}
