/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.drarivel.books.ui.activity;

import android.app.Activity;

public class DianZiKaActivity extends Activity {
}
