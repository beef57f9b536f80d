/*
 * Click handler that forwards any click on its view to the activity's updatePosition.
 */
package com.solbetia.indoorlibrary;

import android.view.View;

class PositionButtonListener implements View.OnClickListener {
    final RangingActivity activity;

    PositionButtonListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.updatePosition();
    }
}
