package org.altbeacon.beacon.distance;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

/**
 * Runs the fetcher's request() off the main thread, then passes the response string, the exception and the
 * response code to the completion handler if one was given.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class ModelSpecificDistanceUpdater extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private DistanceConfigFetcher mDistanceConfigFetcher;
    private Exception exception = null;
    private String urlString = null;
    private String response = null;
    private CompletionHandler mCompletionHandler;

    interface CompletionHandler {
        void onComplete(String body, Exception exception, int code);
    }

    public ModelSpecificDistanceUpdater(Context context, String url, CompletionHandler completionHandler) {
        mContext = context;
        // The user agent is built once, here, and it reads mContext, so mContext must be assigned
        // first.
        mDistanceConfigFetcher = new DistanceConfigFetcher(url, getUserAgentString());
        mCompletionHandler = completionHandler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        mDistanceConfigFetcher.request();
        // A null handler is allowed; the request still runs and its result is dropped.
        if (mCompletionHandler != null) {
            // This runs on the background thread, not the UI thread, so the handler must not touch
            // views directly.
            mCompletionHandler.onComplete(mDistanceConfigFetcher.getResponseString(), mDistanceConfigFetcher.getException(), mDistanceConfigFetcher.getResponseCode());
        }

        return null;
    }


    /**
     * Builds a semicolon-separated string: library name, the fixed version, package name, ANDROID_ID,
     * then the device model.
     */
    private String getUserAgentString() {
        return "Android Beacon Library;"+getVersion()+";"+getPackage()+";"+getInstallId()+";"+getModel();
    }

    private String getPackage() {
        return mContext.getPackageName();
    }

    private String getModel() {
        return AndroidModel.forThisDevice().toString();
    }

    private String getInstallId() {
        // Reads the device's ANDROID_ID through the content resolver of the Context passed in.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getVersion() {
        // A fixed literal that is not read from the build, so a new library version means editing
        // this string.
        return "2.1.4";
    }
}
