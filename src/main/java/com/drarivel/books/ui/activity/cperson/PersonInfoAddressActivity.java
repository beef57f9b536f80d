/*
 * Shows the area screen, whose only behavior is a back arrow that finishes it. onResult and
 * onFailure are left empty.
 */
package com.drarivel.books.ui.activity.cperson;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;

public class PersonInfoAddressActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_address);

        initTitleBar();
    }

    /**
     * The title is set in code on a title bar shared by these profile screens.
     */
    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("地区");
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }
}
