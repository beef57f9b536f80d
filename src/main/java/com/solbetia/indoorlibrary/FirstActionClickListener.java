package com.solbetia.indoorlibrary;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
    final RangingActivity activity;

    FirstActionClickListener(RangingActivity activity){
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.sendSpeakText();
    }
}
