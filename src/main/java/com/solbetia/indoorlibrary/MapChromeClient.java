/*
 * WebChromeClient for the activity's map page. It raises the web database quota on demand, asks
 * the user in a dialog before granting geolocation to an origin, and passes page load progress to
 * the activity's progress dialog.
 */
package com.solbetia.indoorlibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

class MapChromeClient extends WebChromeClient {

    final RangingActivity activity;

    MapChromeClient(RangingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size whatever currentQuota is: an estimatedSize of 5 MB
        // yields a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        // OK grants the origin; Cancel or dismissing the dialog denies it. In each case the third
        // argument, false, asks WebView not to retain the decision.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " wants to use your location.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100. The null check lets progress that arrives while there is
        // no dialog pass without effect.
        if (activity.progressDialog != null)
            activity.progressDialog.setProgress(newProgress);
    }

}
