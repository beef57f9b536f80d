/*
 * Shows an about screen with no window title bar, holding a back arrow that closes the screen, a
 * fixed title and the app's version name read from the package manager.
 */
package com.drarivel.books.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;

public class AboutXinHua extends Activity {

    private ImageView backImage;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_xin_hua);
        initTitle();
        TextView version = (TextView) findViewById(R.id.tv_version);
        version.setText("版本：" + getVersionName());
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("关于书店");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up this app's own package info with flags 0; if the lookup throws, the stack trace is
     * printed and the initial empty string is returned, so the label shows only its prefix.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();

        String version = "";
        try {
            version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
