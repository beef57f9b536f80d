package com.solbetia.indoorlibrary;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class QuitJsBridge {
    final RangingActivity activity;
    Context context;

    QuitJsBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * The page calls this off the UI thread, so the exit dialog is shown on the UI thread. Any exception
     * from posting it is swallowed, so nothing goes back to the calling script.
     */
    @JavascriptInterface
    public void getQuit(){

        try{

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.confirmExit();
                }
            });

        }catch (Exception ex){

        }

    }

}
