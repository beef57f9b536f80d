/*
 * Click handler that calls the activity's getParkLocation, the same call JsBridge.getParkScan
 * makes.
 */
package com.solbetia.indoorlibrary;

import android.view.View;

class ScannerButtonListener implements View.OnClickListener {
    final RangingActivity activity;

    ScannerButtonListener(RangingActivity activity){
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.getParkLocation();
    }
}
