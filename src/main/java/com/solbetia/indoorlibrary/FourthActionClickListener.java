package com.solbetia.indoorlibrary;

import android.view.View;

class FourthActionClickListener implements View.OnClickListener {
    final RangingActivity activity;

    FourthActionClickListener(RangingActivity activity){
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.getParkLocation();
    }
}
