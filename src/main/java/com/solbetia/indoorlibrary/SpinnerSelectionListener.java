/*
 * Copies the spinner's selected entry into the activity's speakText field and speaks it aloud;
 * with no selection the field shows NONE. Both paths keep the spinner visible.
 */
package com.solbetia.indoorlibrary;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final RangingActivity activity;

    SpinnerSelectionListener(RangingActivity activity){
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Items are cast to String for speech, so the adapter must hold strings.
        activity.speakText.setText((CharSequence) activity.spinnerAdapter.getItem(position));
        activity.speak((String) activity.spinnerAdapter.getItem(position));
        parent.setVisibility(View.VISIBLE);
    }
    public void onNothingSelected(AdapterView<?> parent) {
        activity.speakText.setText("NONE");
        parent.setVisibility(View.VISIBLE);
    }
}
