/*
 * Shows the account's current phone number next to fields for a new number and a verification
 * code. The get-code and change buttons both report to this activity's onClick. The number shown
 * comes from the login-name preference, which is the same key PersonInfoActivity masks in its
 * phone row. onResult and onFailure are empty.
 */
package com.drarivel.books.ui.activity.cperson;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.util.PreferenceStore;

public class PersonInfoPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView, currentPhoneView, getCodeView;
    private ImageView backImage;
    private EditText newPhoneCodeEdit, registerCodeEdit;
    private Button changeButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_phone);

        initTitleBar();

        initViews();

        bindClickListeners();
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("手机号");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        currentPhoneView = (TextView) findViewById(R.id.current_phone);
        newPhoneCodeEdit = (EditText) findViewById(R.id.new_phone_code);
        registerCodeEdit = (EditText) findViewById(R.id.register_code);
        getCodeView = (TextView) findViewById(R.id.register_get_code);
        changeButton = (Button) findViewById(R.id.bnt_change);

        // Unlike the masked row in PersonInfoActivity, the full stored number is shown here, after
        // a fixed label; an empty value leaves the layout text unchanged.
        String currentPhone = new PreferenceStore(this).getString("key.account.login.name", "");
        if(!TextUtils.isEmpty(currentPhone)) {
            currentPhoneView.setText("当前手机号：" + currentPhone);
        }

    }

    /**
     * Both clickable views share this activity as their listener, so their handling is chosen by
     * view id in onClick.
     */
    private void bindClickListeners() {
        getCodeView.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void onResult(Object result, String tag) {
    }

    @Override
    public void onFailure(String tag) {
    }
}
