/*
 * Lets page script have the activity speak text. Empty text is skipped, and a null text's
 * exception is swallowed with any other.
 */
package com.solbetia.indoorlibrary;

import android.content.Context;
import android.webkit.JavascriptInterface;

class SpeakJsBridge {
    final RangingActivity activity;
    Context context;

    SpeakJsBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void speakNavi(String text){
        try{

            if(!text.isEmpty())
                activity.speak(text);
        }
        catch (Exception e){

        }
    }
}
