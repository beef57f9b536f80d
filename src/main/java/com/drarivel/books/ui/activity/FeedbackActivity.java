/*
 * Collects free-text feedback and submits it together with the member number and phone number
 * saved in PreferenceStore. WordCountWatcher records the latest text in inputText and updates the
 * "n/60" counter. onClick validates inputText and sends the request under the literal tag
 * "fgasdgadg", which onResult and onFailure also match.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backImage;
    private EditText feedbackEdit;
    private TextView counterView;
    private Button submitButton;
    /**
     * Set only by the watcher's onTextChanged, so it stays null until the user first edits the
     * field; onClick treats null like empty.
     */
    private CharSequence inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar();
        initViews();
        initListeners();
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("意见反馈");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
        counterView = (TextView) findViewById(R.id.tv_feedback_number);
        submitButton = (Button) findViewById(R.id.btn_feedback);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        submitButton.setOnClickListener(this);
        // The counter is updated only after the first edit, so it shows its layout text until
        // then.
        feedbackEdit.addTextChangedListener(new WordCountWatcher());
    }

    @Override
    public void onResult(Object object, String tag) {
        // This literal must match the tag used in onClick, or the response is ignored.
        if ("fgasdgadg".equals(tag)) {
            // A null result skips the toast but still closes the dialog.
            PublicBean publicBean = (PublicBean) object;
            if (publicBean != null) {
                if (publicBean.success) {
                }
                // The server message is shown on both success and failure; the success branch does
                // nothing else, so the screen stays open.
                CommonUtils.showToast(FeedbackActivity.this, publicBean.message);
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        if ("fgasdgadg".equals(tag)) {
            CommonUtils.showToast(this, "请求失败");
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback:
                if (inputText == null) {
                    CommonUtils.showToast(FeedbackActivity.this, "请输入内容");
                } else {
                    // Deleting all the text leaves inputText non-null but empty, hence this second
                    // check; the text is not trimmed, so input made only of spaces is sent.
                    if (TextUtils.isEmpty(inputText.toString())) {
                        CommonUtils.showToast(FeedbackActivity.this, "请输入内容");
                    } else {
                        RequestParams params = new RequestParams();
                        // Both values fall back to "" when nothing is saved under their keys.
                        PreferenceStore store = new PreferenceStore(this);
                        // 会员号码
                        params.addBodyParameter("member", store.getString("key.account.mumber.number", ""));
                        // 意见反馈
                        params.addBodyParameter("jianyi", inputText.toString());
                        // 手机号码
                        params.addBodyParameter("tel", store.getString("key.account.login.name", ""));

                        String requestTag = "fgasdgadg";
                        apiClient.submitFeedback(params, requestTag, this);
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            showProgressDialog("");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 字数监听器类
     */
    class WordCountWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Android calls onTextChanged before afterTextChanged, so inputText already holds the
            // new text; 12 characters show "12/60". The 60 is only displayed; this code sets no
            // limit on length.
            if (inputText != null) {
                counterView.setText(inputText.length() + "/60");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the current text for the counter and for submission.
            inputText = s;
        }
    }
}
