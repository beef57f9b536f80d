/*
 * Click handler that forwards any click on its view to the activity's loadInnerMap.
 */
package com.solbetia.indoorlibrary;

import android.view.View;

class MapButtonListener implements View.OnClickListener {
    final RangingActivity activity;

    MapButtonListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.loadInnerMap();
    }
}
