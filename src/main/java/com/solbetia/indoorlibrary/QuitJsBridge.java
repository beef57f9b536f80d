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
     * Any exception from confirmExit is swallowed, so nothing goes back to the calling script.
     */
    @JavascriptInterface
    public void getQuit(){

        try{

            activity.confirmExit();

        }catch (Exception ex){

        }

    }

}
