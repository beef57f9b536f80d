/*
 * Changes the payment password. submitPayPwd checks the new and confirmation fields, with
 * isValidPassword allowing 6 to 20 letters or digits. It then sends the stored member number, the
 * old password and the new one through apiClient.resetPayPassword under requestTag. onResult shows
 * the server message and closes the screen on success.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 支付密码修改界面
 */
public class FixPayPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backImage;
    private EditText oldPwdEdit, payPwdEdit, confirmPwdEdit;
    private Button submitButton;

    /**
     * Matched in onResult and onFailure so that only this screen's request is handled.
     */
    private String requestTag = "set_pay_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_pay_pwd);
        initTitleBar();
        initViews();
        initListeners();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView.setText("设置支付密码");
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
        oldPwdEdit = (EditText) findViewById(R.id.pay_old_passward);
        payPwdEdit = (EditText) findViewById(R.id.pay_passward);
        confirmPwdEdit = (EditText) findViewById(R.id.pay_passward2);
        submitButton = (Button) findViewById(R.id.bnt_pay_registerr);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnt_pay_registerr:
                submitPayPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 提交支付密码
     */
    private void submitPayPwd() {
        // The old password is not checked, so an empty one is sent as "pass" = "".
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = payPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // The checks run in order and the first failure shows its toast and stops; for example,
        // "abc12" fails at isValidPassword before the confirmation is compared.
        if (TextUtils.isEmpty(newPwd)) {
            CommonUtils.showToast(this, "请输入密码");
            payPwdEdit.setFocusable(true);
        } else if (!isValidPassword(newPwd)) {
            CommonUtils.showToast(this, "输入密码有误");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            CommonUtils.showToast(this, "请输入确认密码");
            confirmPwdEdit.setFocusable(true);
        } else if (!newPwd.equals(confirmPwd)) {
            CommonUtils.showToast(this, "两次密码不一致");
            confirmPwdEdit.setFocusable(true);
        } else {
            PreferenceStore store = new PreferenceStore(this);
            // Falls back to "" when no member number is saved.
            String memberNo = store.getString("key.account.mumber.number", "");
            RequestParams params = new RequestParams();
            // 会员号码
            params.addBodyParameter("memberNo", memberNo);
            // 原来的支付密码
            params.addBodyParameter("pass", oldPwd);
            // 新的支付密码
            params.addBodyParameter("cardPass", newPwd);
            apiClient.resetPayPassword(params, requestTag, this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                showProgressDialog("");
            }
        }
    }

    /**
     * 判断密码是否有误
     *
     * @param password
     *            原始密码
     * @return false有误，否则正确
     */
    private boolean isValidPassword(String password) {
        // isEmpty is true for both null and "".
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            // "abc123" passes (6 characters, all letters or digits); "abc12" is too short;
            // "abc_123" fails the pattern; any 21-character input fails. The pattern alone would
            // accept "", but the length check rules that out.
            return password.length() >= 6 && password.length() <= 20 && password.matches("^[0-9a-zA-Z]*$");
        }
    }

    @Override
    public void onResult(Object object, String tag) {
        if (requestTag.equals(tag)) {
            if (object != null) {
                PublicBean publicBean = (PublicBean) object;
                // The message is shown for both outcomes, before finish() on success.
                CommonUtils.showToast(FixPayPwdActivity.this, publicBean.message);
                if (publicBean.success) {
                    finish();
                }
            }
            // Dismissed for null and non-null results alike.
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only failures of this screen's own request show the toast and close the dialog.
        if (requestTag.equals(tag)) {
            CommonUtils.showToast(this, "请求出错");
            dismissProgressDialog();
        }
    }
}
