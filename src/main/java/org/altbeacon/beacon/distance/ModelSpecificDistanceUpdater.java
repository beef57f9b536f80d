package org.altbeacon.beacon.distance;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

/**
 * Runs d's d() off the main thread, then passes b(), c() and a() to the callback if one was given.
 */
@TargetApi(3)
public class ModelSpecificDistanceUpdater extends AsyncTask<Void, Void, Void> {

    private Context d;
    private DistanceConfigFetcher e;
    private Exception a = null;
    private String b = null;
    private String c = null;
    private a_2 f;

    interface a_2 {
        void a(String detail, Exception exception, int response);
    }

    public ModelSpecificDistanceUpdater(Context context, String url, a_2 callback) {
        d = context;
        e = new DistanceConfigFetcher(url, a());
        f = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        e.request();
        if (f != null) {
            f.a(e.getResponseString(), e.getException(), e.getResponseCode());
        }

        return null;
    }


    /**
     * Builds a semicolon-separated string: library name, the fixed version from e(), package name,
     * ANDROID_ID, then c().
     */
    private String a() {
        return "Android Beacon Library;"+e()+";"+b()+";"+d()+";"+c();
    }

    private String b() {
        return d.getPackageName();
    }

    private String c() {
        return AndroidModel.forThisDevice().toString();
    }

    private String d() {
        // Reads the device's ANDROID_ID through the content resolver of the Context passed in.
        return Settings.Secure.getString(d.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String e() {
        return "2.1.4";
    }
}
