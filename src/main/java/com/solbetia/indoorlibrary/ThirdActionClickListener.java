package com.solbetia.indoorlibrary;

import android.view.View;

class ThirdActionClickListener implements View.OnClickListener {
    final RangingActivity activity;

    ThirdActionClickListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.updatePosition();
    }
}
