/*
 * Exposes Test to page script; the number it receives is ignored and the activity's testSpeak is
 * called.
 */
package com.solbetia.indoorlibrary;

import android.content.Context;
import android.webkit.JavascriptInterface;

class LocServerJsBridge {
    final RangingActivity activity;
    Context context;

    LocServerJsBridge(RangingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void Test(int num){
        activity.testSpeak();
    }
}
