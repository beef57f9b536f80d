/*
 * Evaluates one script in the activity's WebView by loading it as a javascript: URL. WebView calls
 * belong on the UI thread.
 */
package com.solbetia.indoorlibrary;

class JsCallRunnable implements Runnable {
    final RangingActivity activity;
    final String script;

    JsCallRunnable(RangingActivity activity, String js){
        this.activity = activity;
        this.script = js;
    }

    public void run() {
        activity.webView.loadUrl("javascript:"+script);
    }
}
