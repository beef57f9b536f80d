/*
 * Resets an account password by phone number. Tapping the get-code button generates a random code
 * locally, sends it in an SMS request built on ServerConfig.HOST, and starts a 60-second countdown
 * on the button. A local broadcast with action "sms_code_success" opens a dialog that can copy
 * that code into the code field. Confirming checks the phone, the SMS code against the stored
 * verifyCode, the image captcha against CaptchaManager and the password rules, then posts mobile
 * and new password through apiClient. Replies come back through onResult and onFailure, routed by
 * the two request tags, so the SMS step must run before confirming can pass.
 */
package com.drarivel.books.ui;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.util.CaptchaManager;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.entity.gson.RegisterBean;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener {

	private TextView titleText;
	private ImageView backImage;

	private EditText phoneInput;
	private EditText codeInput;//短信验证码
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText captchaInput;//图形验证码
	private ImageView captchaImage;
	private TextView getCodeButton;
	private Button confirmButton;

	private String phone;
	private String inputCode;//短信验证码
	/**
	 * Set by sendSmsCode and compared with inputCode in resetPassword; it stays null until a code
	 * is requested, so confirming before that always fails the code check with the wrong-code
	 * toast.
	 */
	private String verifyCode;//短信验证码
	private String newPassword;
	private String confirmPassword;
	/**
	 * Seconds left on the get-code button, set to 60 by sendSmsCode and decremented by its handler
	 * once per second.
	 */
	private int countdown;
	
	/**
	 * These tags are passed with each apiClient call and matched in onResult and onFailure to tell
	 * the SMS reply from the reset reply.
	 */
	private String smsRequestTag = "forget.sms.request";
	private String passwordRequestTag = "find_password";

	/**
	 * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so only
	 * local broadcasts reach it.
	 */
	private SmsCodeReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initTitleBar();

		initViews();
		initListeners();

		smsReceiver = new SmsCodeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("sms_code_success");
		LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, filter);
	}

	
	private void initTitleBar(){
		titleText  = (TextView) this.findViewById(R.id.tv_title);
		backImage  = (ImageView) this.findViewById(R.id.back_image);
		titleText.setText("找回密码");
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.forget_phone);
		codeInput = (EditText) findViewById(R.id.forget_code);
		newPasswordInput = (EditText) findViewById(R.id.forget_new_pwd);
		confirmPasswordInput = (EditText) findViewById(R.id.forget_confirm_pwd);
		captchaInput=(EditText) findViewById(R.id.forget_image_code);
		captchaImage=(ImageView) findViewById(R.id.forget_image_get_code);
		captchaImage.setImageBitmap(CaptchaManager.getInstance().createCaptchaBitmap());
		captchaImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captchaImage.setImageBitmap(CaptchaManager.getInstance().createCaptchaBitmap());
			}
		});
		getCodeButton = (TextView) findViewById(R.id.forget_get_code);
		confirmButton = (Button) findViewById(R.id.forget_confirm);
	}

	private void initListeners() {
		getCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/** 发送短信验证码 */
	private void sendSmsCode() {
		// The code is generated first because the same value goes into the SMS text and is kept
		// for the later comparison.
		verifyCode = CommonUtils.generateRandomCode();
		
		String url=ServerConfig.HOST + "/msg/HttpBatchSendSM?account=YOUR_ACCOUNT&pswd=YOUR_PASSWORD&mobile="+phone+
				"&msg=您的注册验证码是："+verifyCode+"请完成注册&needstatus=true";
		// The request goes out whether or not a network is present; the progress dialog is shown
		// only with a network and is dismissed by onResult or onFailure for smsRequestTag.
		httpHandler = apiClient.getRawString(url, smsRequestTag, this);
        if(NetworkUtils.isNetworkAvailable(ForgetPasswordActivity.this)){
        	showProgressDialog("");
        }
		
		// 获取按钮倒计时
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Clearing pending ticks before handling this one keeps at most one countdown
					// message queued on this handler.
					removeMessages(1);
					if (countdown <= 0) {
						getCodeButton.setClickable(true);
						getCodeButton.setEnabled(true);
						getCodeButton.setText("重新获取");
						countdown = 0;
					} else {
						getCodeButton.setText(countdown + "秒");
						countdown--;
						this.sendEmptyMessageDelayed(1, 1000);
					}
					break;
				}
				super.handleMessage(msg);
			};
		};
		// Disabling the button before the first tick stops a second SMS request while the
		// countdown runs.
		getCodeButton.setClickable(false);
		getCodeButton.setEnabled(false);
		countdown = 60;
		handler.sendEmptyMessageDelayed(1, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
		smsReceiver = null;
	}

	class SmsCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action shows the dialog; the intent contents are
			// not read.
			showCodeDialog();
		}
	}

	/**
	 * The dialog text shows the current verifyCode, and its confirm button writes that code into
	 * codeInput and cancels the dialog; back or an outside touch also dismisses it.
	 */
	private void showCodeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		View view = View.inflate(ForgetPasswordActivity.this, R.layout.sms_reigister_code, null);

		final TextView code = (TextView) view.findViewById(R.id.register_sms_code);
		final Button confirm = (Button) view.findViewById(R.id.confirm);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

		code.setText("您的注册验证码为：" + verifyCode + "点击确认按钮自动填写。");
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				codeInput.setText(verifyCode + "");
				dialog.cancel();
			}
		});
	}

	// ----- OnClickListener -----

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_get_code:
			phone = phoneInput.getText().toString().trim();
			// The phone format is checked before the network, so an invalid number gets its own
			// toast even when offline.
			if (!CommonUtils.isValidPhone(phone)) {
				CommonUtils.showToast(this, "手机号码输入有误");
				phoneInput.setFocusable(true);
			} else if (!NetworkUtils.isNetworkAvailable(ForgetPasswordActivity.this)){
				CommonUtils.showToast(this, "网络不可用");
			}else{
				sendSmsCode();
			}
			break;
		case R.id.forget_confirm:
			resetPassword();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: phone, SMS code presence
	 * and exact match, captcha presence and case-insensitive match, password presence and rule,
	 * then confirmation presence and equality.
	 */
	private void resetPassword() {
		//图形验证码与短信验证码
		String captcha = captchaInput.getText().toString().trim();
		phone = phoneInput.getText().toString().trim();
		inputCode = codeInput.getText().toString().trim();
		newPassword = newPasswordInput.getText().toString().trim();
		confirmPassword = confirmPasswordInput.getText().toString().trim();

		if (!CommonUtils.isValidPhone(phone)) {
			CommonUtils.showToast(this, "手机号码输入有误");
			phoneInput.setFocusable(true);
		} else if (TextUtils.isEmpty(inputCode)) {
			CommonUtils.showToast(this, "请填写验证码");
			codeInput.setFocusable(true);
		} else if (!inputCode.equals(verifyCode)) {
			CommonUtils.showToast(this, "验证码错误");
			codeInput.setFocusable(true);
		}else if(TextUtils.isEmpty(captcha)){
			CommonUtils.showToast(this, "请填写验证码");
			captchaInput.setFocusable(true);
		}else if(!captcha.equalsIgnoreCase(CaptchaManager.getInstance().getCode())){
			CommonUtils.showToast(this, "验证码错误");
			captchaInput.setFocusable(true);
		}else if (TextUtils.isEmpty(newPassword)) {
			CommonUtils.showToast(this, "请输入密码");
			newPasswordInput.setFocusable(true);
		} else if (!CommonUtils.isValidPassword(newPassword)) {
			CommonUtils.showToast(this, "输入6到20位密码");
		} else if (TextUtils.isEmpty(confirmPassword)) {
			CommonUtils.showToast(this, "请输入确认密码");
			confirmPasswordInput.setFocusable(true);
		} else if (!newPassword.equals(confirmPassword)) {
			CommonUtils.showToast(this, "两次密码不一致");
			confirmPasswordInput.setFocusable(true);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", phone);
			// By this point confirmPassword equals newPassword, so either value could be sent.
			params.addBodyParameter("newPassword", confirmPassword);
			
			apiClient.recoverPassword(params,passwordRequestTag,this);
			if(NetworkUtils.isNetworkAvailable(ForgetPasswordActivity.this)){
				showProgressDialog("");
			}
		}
	}

	@Override
	public void onResult(Object result,String tag) {
		// For the SMS reply the only action taken is dismissing the progress dialog.
		if(smsRequestTag.equals(tag)){
			
			if (result!= null && "0"
					.equals(((String) result).substring(15, 16))) {
			}
			dismissProgressDialog();
		}
		if(passwordRequestTag.equals(tag) ){
			// A null reply only dismisses the dialog; otherwise the server message is toasted in
			// both cases, and the screen also finishes on success.
			if(result!=null){
				RegisterBean baseBean = (RegisterBean)result; 
				if(baseBean.success){
					finish();
				}
				CommonUtils.showToast(this,baseBean.message);
			}

			dismissProgressDialog();
		}
		
	}

	@Override
	public void onFailure(String tag) {
		// A failure of either request shows the same retry toast and closes the progress dialog.
		if(passwordRequestTag.equals(tag) || smsRequestTag.equals(tag)){
			CommonUtils.showToast(this, "请求失败，请稍后再试");
			dismissProgressDialog();
		}
		
	}
}
