/*
 * Shows a date picker. OK returns the chosen date as epoch milliseconds in the back_time extra
 * with RESULT_OK, and cancel closes the screen without setting a result.
 */
package com.drarivel.books.ui.timepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.drarivel.books.R;

import java.util.Calendar;

/**
 * 日期选择对话框, 确定后以 "back_time"(毫秒) 返回所选日期
 */
public class WheelViewDialog extends Activity implements View.OnClickListener {

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_view_dialog);
        datePicker = (DatePicker) findViewById(R.id.wheel_date_picker);
        findViewById(R.id.wheel_btn_cancel).setOnClickListener(this);
        findViewById(R.id.wheel_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wheel_btn_ok) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time-of-day fields first, so the result is midnight of the chosen
            // day in the default time zone, not the current clock time on that day.
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            setResult(RESULT_OK, new Intent().putExtra("back_time", calendar.getTimeInMillis()));
        }
        // Both buttons close the screen; only OK sets a result.
        finish();
    }
}
