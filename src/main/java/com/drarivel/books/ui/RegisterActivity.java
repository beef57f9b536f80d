/*
 * Runs a registration screen: the user requests an SMS code for a phone number, then submits name,
 * ID-card number, phone, password and an optional referral code. The SMS code is generated on the
 * device in requestSmsCode, stored in smsCode, sent inside the request URL and later compared with
 * what the user types, while a separate image captcha comes from the CaptchaManager singleton.
 * Replies come back through onResult and onFailure, told apart by the two request tags. A local
 * broadcast with action sms_code_success opens a dialog that can fill the SMS field from smsCode.
 */
package com.drarivel.books.ui;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.RegisterBean;
import com.drarivel.books.util.CaptchaManager;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

    private ImageView captchaImage; // 获取验证码图片
    private EditText captchaEdit; // 验证码
    private EditText nameEdit; // 姓名
    private EditText idCardEdit; // 身份证号
    private EditText phoneEdit; // 手机号
    private EditText smsCodeEdit; // 短信验证码
    private EditText referralEdit; // 推荐码
    private EditText passwordEdit; // 密码
    private EditText confirmPasswordEdit; // 确认密码
    private TextView getCodeText; // 获取手机验证码
    private Button registerButton; // 注册按钮
    private TextView titleText; // 标题
    private ImageView backImage; // 返回图标

    private String userName; // 用户名
    private String idCardNo; // 身份证号
    private String phone;
    private String inputSmsCode;
    /**
     * Code generated for the last SMS request; it stays null until a request is made, so the
     * equals check in submitRegister fails with 验证码错误 until then.
     */
    private String smsCode;
    private String referralCode;
    private String password;
    private String confirmPassword;
    /**
     * Tags sent with each request and matched in onResult and onFailure to route the reply, so the
     * two strings must stay distinct.
     */
    private String registerRequestTag = "register_request";
    private String smsRequestTag = "sms_request";
    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private SmsCodeReceiver smsReceiver; // 广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        initTitleBar();
        initViews();
        bindListeners();

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app with
        // action sms_code_success reach it; onDestroy must unregister this same instance.
        smsReceiver = new SmsCodeReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("sms_code_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before clearing the field; the other order would hand null to
        // unregisterReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        smsReceiver = null;
    }

    /**
     * 初始化标题栏.
     */
    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.back_image);

        titleText.setText("注册");

        backImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        captchaImage = (ImageView) findViewById(R.id.register_image_get_code);
        // A captcha bitmap is drawn at start and again on each tap; the code checked at submit is
        // read from CaptchaManager.getCode() at that moment.
        captchaImage.setImageBitmap(CaptchaManager.getInstance()
                .createCaptchaBitmap());
        captchaImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                captchaImage.setImageBitmap(CaptchaManager.getInstance()
                        .createCaptchaBitmap());
            }
        });
        captchaEdit = (EditText) findViewById(R.id.register_image_code);
        nameEdit = (EditText) findViewById(R.id.register_name);
        idCardEdit = (EditText) findViewById(R.id.edit_identity11);
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        smsCodeEdit = (EditText) findViewById(R.id.register_code);
        referralEdit = (EditText) findViewById(R.id.register_tuijian);
        passwordEdit = (EditText) findViewById(R.id.register_passward);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_confirm_password);
        getCodeText = (TextView) findViewById(R.id.register_get_code);
        registerButton = (Button) findViewById(R.id.bnt_registerr);

        // Touches on the root layout hide the soft keyboard; the listener returns the result of
        // hideSoftInputFromWindow, so a touch counts as consumed only when a keyboard was actually
        // hidden.
        findViewById(R.id.register_root).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        return imm
                                .hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), 0);
                    }
                });
    }

    private void bindListeners() {
        getCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code: // 获取验证码
                phone = phoneEdit.getText().toString().trim();
                // Both checks run before requestSmsCode, so nothing is sent and the countdown does
                // not start for a bad number or with no network.
                if (!CommonUtils.isValidPhone(phone)) {
                    CommonUtils.showToast(this, "手机号码输入有误");
                    phoneEdit.setFocusable(true);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    CommonUtils.showToast(this, "网络不可用");
                    return;
                }
                requestSmsCode();
                break;

            case R.id.bnt_registerr: // 提交注册
                submitRegister();
                break;

            default:
                break;
        }
    }

    /**
     * Each call builds a fresh code, so a second request replaces smsCode and a code from an
     * earlier SMS no longer matches at submit.
     */
    private void requestSmsCode() {
        phone = phoneEdit.getText().toString().trim();
        smsCode = CommonUtils.generateRandomCode(); // 生成随机验证码
        String url = ServerConfig.HOST + "/msg/HttpBatchSendSM?account=YOUR_ACCOUNT&pswd=YOUR_PASSWORD&mobile="
                + phone + "&msg=您的注册验证码是：" + smsCode + "请完成注册&needstatus=true";
        // The reply arrives in onResult or onFailure under smsRequestTag; the progress dialog is
        // shown only with a network, and either callback dismisses it.
        httpHandler = apiClient.getRawString(url, smsRequestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
        // 更新倒计时
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Drops any queued tick before handling this one so a single countdown
                        // chain runs on this handler.
                        removeMessages(1);
                        // Worked example: countdown starts at 60 and the first tick comes after
                        // 100 ms, showing 60秒; each tick one second later shows one less, so after
                        // 1秒 the value is 0 and the next tick re-enables the button as 重新获取, about
                        // 60.1 seconds after the tap.
                        if (countdown <= 0) {
                            getCodeText.setClickable(true);
                            getCodeText.setEnabled(true);
                            getCodeText.setText("重新获取");
                            countdown = 0;
                        } else {
                            getCodeText.setText(countdown + "秒");
                            countdown = countdown - 1;
                            sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The button is disabled before the first tick so it cannot be tapped during the
        // countdown; countdown is a field shared with the handler above.
        getCodeText.setClickable(false);
        getCodeText.setEnabled(false);
        countdown = 60;
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one toast is shown; the
     * request is built only when every check passes. The referral code is the one field left
     * unchecked and may be sent empty.
     */
    private void submitRegister() {
        String captchaCode = captchaEdit.getText().toString().trim();
        userName = nameEdit.getText().toString().trim();
        idCardNo = idCardEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        inputSmsCode = smsCodeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            CommonUtils.showToast(this, "用户名不能为空");
            nameEdit.setFocusable(true);
        }
        else if (!CommonUtils.isValidIdCard(idCardNo)) {
            CommonUtils.showToast(this, "身份证号码格式不正确");
            idCardEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, "手机号不能为空");
            idCardEdit.setFocusable(true);
        } else if (!CommonUtils.isValidPhone(phone)) {
            CommonUtils.showToast(this, "手机号码输入有误");
            phoneEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(inputSmsCode)) {
            CommonUtils.showToast(this, "请填写验证码");
            smsCodeEdit.setFocusable(true);
        } else if (!inputSmsCode.equals(smsCode)) {
            CommonUtils.showToast(this, "验证码错误");
            smsCodeEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(captchaCode)) {
            CommonUtils.showToast(this, "请填写验证码");
            captchaEdit.setFocusable(true);
        } else if (!captchaCode.equalsIgnoreCase(CaptchaManager.getInstance()
                .getCode())) {
            CommonUtils.showToast(this, "验证码错误");
            captchaEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(this, "请输入密码");
            passwordEdit.setFocusable(true);
        } else if (!CommonUtils.isValidPassword(password)) {
            CommonUtils.showToast(this, "输入6到20位密码");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            CommonUtils.showToast(this, "请输入确认密码");
            confirmPasswordEdit.setFocusable(true);
        } else if (!password.equals(confirmPassword)) {
            CommonUtils.showToast(this, "两次密码不一致");
            confirmPasswordEdit.setFocusable(true);
        } else {
            // 执行注册请求
            referralCode = referralEdit.getText().toString().trim();

            // These parameter names are the keys the registration endpoint reads; its reply
            // arrives in onResult under registerRequestTag.
            RequestParams params = new RequestParams();
            params.addBodyParameter("memberName", userName);
            params.addBodyParameter("zjId", idCardNo);
            params.addBodyParameter("passWord", password);
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("tjNo", referralCode);
            httpHandler = apiClient.registerMember(params, registerRequestTag, this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                showProgressDialog("");
            }
        }
    }

    @Override
    public void onResult(Object obj, String tag) {
        if (smsRequestTag.equals(tag)) {
            if (obj != null) {
                String value = (String) obj;
                // 发送成功时解析返回的时间
                String result = value.substring(15, 16);
                if ("0".equals(result)) {
                    String time = value.substring(0, 14);
                    parseCodeTime(time);
                }
            }
            // The dialog is dismissed even when obj is null or the status is not 0.
            dismissProgressDialog();
        }

        if (registerRequestTag.equals(tag)) {
            if (obj != null) {
                RegisterBean bean = (RegisterBean) obj;
                if (!TextUtils.isEmpty(bean.message)) {
                    CommonUtils.showToast(this, bean.message);
                }
                // On success the returned mobile is saved as the login name and the screen closes;
                // a success without a mobile keeps the screen open.
                if (bean.success) {
                    if (!TextUtils.isEmpty(bean.rows.mobile)) {
                        PreferenceStore store = new PreferenceStore(this);
                        store.saveString("key.account.login.name", bean.rows.mobile);
                        finish();
                    }
                }
            }
            dismissProgressDialog();
        }
    }

    private long codeTimeMillis;
    private int countdown;

    /**
     * Turns the 14-digit timestamp into epoch milliseconds in codeTimeMillis using the device's
     * default time zone; a string that will not parse leaves the old value and only prints the
     * stack trace.
     */
    public void parseCodeTime(String codeTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = format.parse(codeTime);
            codeTimeMillis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only this screen's two requests show the failure toast; other tags are ignored.
        if (registerRequestTag.equals(tag) || smsRequestTag.equals(tag)) {
            CommonUtils.showToast(this, "请求失败，请稍后再试");
            dismissProgressDialog();
        }
    }

    /**
     * Shows smsCode in a dialog; confirm copies it into the SMS field, while back or a touch
     * outside cancels without filling.
     */
    private void showSmsCodeDialog() {
        Builder builder = new Builder(this);
        builder.setCancelable(true);
        View contentView = View.inflate(this, R.layout.sms_reigister_code, null);
        final TextView smsCodeText = (TextView) contentView
                .findViewById(R.id.register_sms_code);
        Button confirmButton = (Button) contentView.findViewById(R.id.confirm);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // setView with zero padding is called on the created dialog before show, so the inflated
        // layout reaches the dialog's edges.
        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.show();
        String text = "您的注册验证码为：" + smsCode + "点击确认按钮自动填写。";
        smsCodeText.setText(text);
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                smsCodeEdit.setText("" + smsCode);
                dialog.cancel();
            }
        });
    }

    /**
     * Every broadcast it receives, whatever its extras, opens the SMS code dialog.
     */
    class SmsCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showSmsCodeDialog();
        }
    }
}
