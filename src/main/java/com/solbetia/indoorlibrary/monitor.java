/*
 * Minimal activity that only sets the activity_monitor layout as its content and adds no other
 * behaviour.
 */
package com.solbetia.indoorlibrary;

import android.app.Activity;
import android.os.Bundle;

import com.solbetia.app.R;

public class monitor extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  
		super.onCreate(savedInstanceState);
        //设置要使用的view
        setContentView(R.layout.activity_monitor);
	}

}
