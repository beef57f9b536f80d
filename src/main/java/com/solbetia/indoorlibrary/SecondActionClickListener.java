package com.solbetia.indoorlibrary;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final RangingActivity activity;

    SecondActionClickListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.loadInnerMap();
    }
}
