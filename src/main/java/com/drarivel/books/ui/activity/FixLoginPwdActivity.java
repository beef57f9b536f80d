/*
 * Changes the login password. submitPassword checks the old, new and confirmation fields in order
 * and stops at the first problem, showing a toast. If all pass, it sends memberNo, the old
 * password and the new one via apiClient.changePassword under requestTag. On success onResult
 * saves the returned password and mobile number in PreferenceStore and closes the screen.
 * focusInput focuses the old-password field and toggles the soft keyboard 300 ms later.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.Account;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.RegisterBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录密码修改界面
 */
public class FixLoginPwdActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleView;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button confirmButton;
    private String requestTag = "modification_passward";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix_login_pwd);
        initTitleBar();
        initViews();
        // Must run after initViews, because it uses oldPwdEdit.
        focusInput();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView.setText("登录密码修改");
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
        oldPwdEdit = (EditText) findViewById(R.id.fix_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.fix_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.fix_confirm_new_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm_fix);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // All three values are trimmed, so leading and trailing spaces are neither compared nor
        // sent.
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // For example, old "a", new "abc" and confirm "abd" pass the emptiness checks and stop at
        // "两次密码不一致".
        if (TextUtils.isEmpty(oldPwd)) {
            CommonUtils.showToast(this, "旧密码不能为空");
            oldPwdEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(newPwd)) {
            CommonUtils.showToast(this, "新密码不能为空");
            newPwdEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            CommonUtils.showToast(this, "确认密码不能为空");
            confirmPwdEdit.setFocusable(true);
        } else if (!newPwd.equals(confirmPwd)) {
            CommonUtils.showToast(this, "两次密码不一致");
            confirmPwdEdit.setFocusable(true);
        } else {
            // getInstance is called with this context before the static getCurrentAccount; its
            // return value is not used.
            AccountManager.getInstance(this);
            Account currentAccount = AccountManager.getCurrentAccount();
            RequestParams params = new RequestParams();
            // With no current account, memberNo and passWord are left out and only newPassWord is
            // sent.
            if (currentAccount != null) {
                params.addBodyParameter("memberNo", currentAccount.rows.memberNo);
                params.addBodyParameter("passWord", oldPwd);
            }
            params.addBodyParameter("newPassWord", newPwd);
            apiClient.changePassword(params, requestTag, this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                showProgressDialog("");
            }
        }
    }

    /**
     * 输入框焦点
     */
    private void focusInput() {
        oldPwdEdit.requestFocus();
        // The task runs once on the Timer's own thread after 300 ms; toggleSoftInput shows the
        // keyboard if it is hidden and hides it if it is shown.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void onResult(Object object, String tag) {
        if (requestTag.equals(tag)) {
            if (object != null) {
                RegisterBean registerBean = (RegisterBean) object;
                // The stored password and mobile number come from the response rows, not from the
                // typed fields.
                if (registerBean.success) {
                    //重新记录密码
                    PreferenceStore store = new PreferenceStore(this);
                    //记录登录密码
                    store.saveString("key.account.login.pwd", registerBean.rows.passWord);
                    //记录登录账号
                    store.saveString("key.account.login.name", registerBean.rows.mobile);
                    // finish() is called before the toast; the toast still uses this activity as
                    // its context.
                    finish();
                }
                CommonUtils.showToast(FixLoginPwdActivity.this, registerBean.message);
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
    }
}
