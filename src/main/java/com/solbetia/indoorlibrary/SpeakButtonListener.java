/*
 * Click handler that forwards any click on its view to the activity's sendSpeakText.
 */
package com.solbetia.indoorlibrary;

import android.view.View;

class SpeakButtonListener implements View.OnClickListener {
    final RangingActivity activity;

    SpeakButtonListener(RangingActivity activity){
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.sendSpeakText();
    }
}
