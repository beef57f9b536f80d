/*
 * Lets the user edit one of three profile texts (nickname, signature or hobby), chosen by the
 * "editInfo" string extra of the launching intent. onCreate reads that choice into editType, sets
 * the matching title and hint, and fills the box from the matching PreferenceStore key. It then
 * binds the save button and a character counter. Saving writes the trimmed text back to the same
 * key and closes the screen, while an empty entry shows a toast instead. An inner TextWatcher
 * redraws the counter on each edit.
 */
package com.drarivel.books.ui.activity.cperson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

/**
 * 个人信息内容编辑
 */
public class PersonInfoSignatureActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;                    //返回
    private TextView titleView;                     //标题
    private EditText signatureEdit;                 //编辑内容
    private TextView numberText;                    //内容数量记录
    private Button saveButton;                      //保存按钮

    /**
     * Which field is edited: 1 nickname, 2 signature, 3 hobby. It stays -1 when the extra is
     * missing, empty or unrecognized, and then no title, hint, stored text or save key is chosen.
     */
    private int editType = -1;

    private String nicknameTag = "person_info_nickname_request";
    private String signatureTag = "person_info_signature_request";
    private String hobbyTag = "person_info_hobby_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_signature_activity);

        // Must run before initViews and loadSavedText, since both branch on editType.
        readEditType();
        initViews();
        loadSavedText();
        bindListeners();
    }

    /**
     * 读取编辑类型
     */
    private void readEditType(){
        // A null intent or an empty extra leaves editType at -1. The checks are exact,
        // case-sensitive string matches, so "Nickname" matches nothing.
        Intent intent = getIntent();
        if (intent != null){
            String types = intent.getStringExtra("editInfo");
            if (!TextUtils.isEmpty(types)){
                if (types.equals("nickname")){editType = 1;}
                if (types.equals("signature")){editType = 2;}
                if (types.equals("hobby")){editType = 3;}
            }
        }
    }

    /**
     * 初始化
     */
    private void initViews(){
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        signatureEdit = (EditText) findViewById(R.id.edit_signature);

        if (editType == 1){titleView.setText("昵称");signatureEdit.setHint("请填写昵称");}
        if (editType == 2){titleView.setText("个人签名");signatureEdit.setHint("请填写个人签名");}
        if (editType == 3){titleView.setText("兴趣爱好");signatureEdit.setHint("请填写兴趣爱好");}

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 内容加载
     */
    private void loadSavedText(){
        // The counter and save button are looked up here rather than in initViews, and
        // bindListeners relies on saveButton already being set when it runs.
        numberText = (TextView) findViewById(R.id.tv_number);
        saveButton = (Button) findViewById(R.id.btn_save);

        // Each edit type reads its own key with an empty default, so a never-saved field leaves
        // the box empty and the hint shows.
        PreferenceStore preferences = new PreferenceStore(this);
        String saveText = "";
        if (editType == 1){saveText = preferences.getString("key.person.info.nickname","");}
        if (editType == 2){
            saveText = preferences.getString("key.person.info.signature","");
        }
        if (editType == 3){
            saveText = preferences.getString("key.person.info.hobby","");
        }

        if (!TextUtils.isEmpty(saveText)){
            signatureEdit.setText(saveText);
        }
    }

    /**
     * 事件绑定
     */
    private void bindListeners(){
        saveButton.setOnClickListener(this);
        // The watcher is registered after the saved text is loaded, so that initial setText does
        // not pass through it and the counter first changes on a user edit.
        signatureEdit.addTextChangedListener(new SignatureTextWatcher());
    }

    @Override
    public void onResult(Object result, String tag) {
    }

    @Override
    public void onFailure(String tag) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // The text is trimmed before the empty check, so whitespace-only input counts as
                // empty; for example "  Tom " is stored as "Tom".
                String value = signatureEdit.getText().toString().trim();
                // Non-empty text is written to the key for the current editType and the screen
                // closes; empty text keeps the screen open and shows the toast for that type.
                if (!TextUtils.isEmpty(value)){
                    PreferenceStore preferences = new PreferenceStore(this);
                    if (editType == 1){preferences.saveString("key.person.info.nickname", value);}
                    if (editType == 2){preferences.saveString("key.person.info.signature", value);}
                    if (editType == 3){preferences.saveString("key.person.info.hobby", value);}

                    finish();
                }else{
                    if (editType == 1){
                        CommonUtils.showToast(this, "昵称不能为空");
                    }
                    if (editType == 2){
                        CommonUtils.showToast(this, "个人签名不能为空");
                    }
                    if (editType == 3){
                        CommonUtils.showToast(this, "兴趣爱好不能为空");
                    }
                }
                break;
        }
    }

    /**
     * TextWatcher 操作类
     */
    class SignatureTextWatcher implements TextWatcher{
        /**
         * Holds the full current text from the latest onTextChanged, which afterTextChanged then
         * measures.
         */
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            this.lastText = charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (lastText != null){
                // Shows the current length over 30; for example, 12 characters gives "12/30".
                // Nothing in this watcher limits the input length.
                numberText.setText(lastText.length() + "/30");
            }
        }
    }
}
