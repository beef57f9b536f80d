/*
 * Appends one message and a newline to the activity's rangingText field; run it on the UI thread,
 * as it touches a view.
 */
package com.solbetia.indoorlibrary;

import android.widget.EditText;

import com.solbetia.resources.R;

class MessageRunnable implements Runnable {

    final RangingActivity activity;
    final String message;

    MessageRunnable(RangingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        EditText editText = (EditText) activity.findViewById(R.id.rangingText);
        editText.append(message+"\n");
    }

}
