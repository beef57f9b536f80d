/*
 * A bare activity that only shows the activity_range layout and keeps no state.
 */
package com.solbetia.indoorlibrary;

import android.app.Activity;
import android.os.Bundle;

import com.solbetia.resources.R;

public class range extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);
    }

}
