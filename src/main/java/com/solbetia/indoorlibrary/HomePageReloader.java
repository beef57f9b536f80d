/*
 * Runnable that JsBridge.reloadHomePage posts to the UI thread to reload the activity's map page.
 */
package com.solbetia.indoorlibrary;

class HomePageReloader implements Runnable {
    final JsBridge bridge;

    HomePageReloader(JsBridge jsBridge){
        this.bridge = jsBridge;
    }
    public void run() {
        bridge.activity.loadMapPage();
    }
}
