/*
 * Edits the ID number that PersonInfoActivity masks and sends as zjId. The field is prefilled from
 * the key.person.info.identity preference. On save, the input is checked with
 * CommonUtils.isValidIdCard and, if it passes, written back to that key before the screen
 * finishes. PersonInfoActivity then rereads the key when request 17 returns.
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
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

public class PersonInfoIdentityActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private EditText identityEdit;
    private Button saveButton;
    private PreferenceStore prefs;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_identity);
        prefs = new PreferenceStore(this);

        initTitleBar();

        initViews();
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("身份证");
        // Going back does not save, so the caller reloads the previously stored value.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        identityEdit = (EditText) findViewById(R.id.edit_identity);
        String identity = prefs.getString("key.person.info.identity", "");
        if(!TextUtils.isEmpty(identity)) {
            identityEdit.setText(identity);
        }
        saveButton = (Button)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identity = identityEdit.getText().toString().trim();
                // An invalid number only shows a toast and keeps the screen open for correction.
                if(!CommonUtils.isValidIdCard(identity)){
                    CommonUtils.showToast(PersonInfoIdentityActivity.this, "身份证号码格式不正确");
                    identityEdit.setFocusable(true);
                } else {
                    // The value is stored before finish so the caller's onActivityResult reads the
                    // new ID.
                    prefs.saveString("key.person.info.identity", identity);
                    finish();
                }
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
