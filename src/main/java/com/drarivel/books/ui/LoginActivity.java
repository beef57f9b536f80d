/*
 * Signs a user in with phone number and password. The phone field is prefilled from the last login
 * name in PreferenceStore and filled again when RegisterActivity returns, and the keyboard opens
 * shortly after start. login validates both fields, then posts them to the member login endpoint
 * through apiClient if a network is available. A successful reply is saved through AccountManager,
 * announced with a "login_success_receiver" broadcast, and returned to the caller as result code
 * 66 with the member fields as extras before the screen closes.
 */
package com.drarivel.books.ui;

import com.drarivel.books.cache.ServerConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.entity.Account;
import com.drarivel.books.entity.AccountManager;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements OnClickListener
{

	private TextView titleText;
	private ImageView backImage;

	private EditText phoneInput;
	private EditText passwordInput;
	private Button loginButton;
	private TextView registerText;// 立即注册
	private TextView forgetPwdText;// 找回密码

	private String username;
	private String password;

	private PreferenceStore prefs;
	/**
	 * Passed with the request and matched in onResult and onFailure so only the login reply is
	 * handled.
	 */
	private String loginRequestTag = "login";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		prefs = new PreferenceStore(this);

		initTitleBar();

		initViews();
		initListeners();

		showKeyboardDelayed();
	}

	private void initTitleBar()
	{
		titleText = (TextView) this.findViewById(R.id.tv_title);
		backImage = (ImageView) this.findViewById(R.id.back_image);
		titleText.setText("登录");
		backImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initViews()
	{
		phoneInput = (EditText) findViewById(R.id.name);
		passwordInput = (EditText) findViewById(R.id.pwd);
		loginButton = (Button) findViewById(R.id.bnt_login);
		registerText = (TextView) findViewById(R.id.register);
		forgetPwdText = (TextView) findViewById(R.id.forgetpwd);

		// The last login name is read with an empty default, so the field stays blank when no name
		// is stored.
		String lastName = prefs.getString(
				"key.account.login.name", "");
		if (!TextUtils.isEmpty(lastName))
		{
			phoneInput.setText(lastName);
		}
		// Touching the root view hides the keyboard for the focused view, and the touch counts as
		// consumed only when that hide call returns true.
		findViewById(R.id.root_view).setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 隐藏系统键盘
				return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
			}
		});
	}

	private void initListeners()
	{
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
	}

	private void showKeyboardDelayed()
	{
		phoneInput.requestFocus();
		// The Timer runs the toggle on its own thread 300 ms after focus moves to the phone field.
		// toggleSoftInput flips the keyboard's state rather than forcing it open.
		new Timer().schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	private void hideKeyboard()
	{
		// peekDecorView returns null before the window's decor exists, and in that case nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bnt_login:
				hideKeyboard();
				login();
				break;
			case R.id.register:
				Intent intent = new Intent(this, RegisterActivity.class);
				// Request code 5566 is what onActivityResult matches to reload the saved login
				// name after registration.
				startActivityForResult(intent, 5566);
				break;
			case R.id.forgetpwd:
				startActivity(new Intent(this, ForgetPasswordActivity.class));
				break;
		}
	}

	private void login()
	{
		username = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty name, phone format, empty
		// password, then the password rule.
		if (TextUtils.isEmpty(username))
		{
			CommonUtils.showToast(this, "用户名不能为空");
			phoneInput.setFocusable(true);
		}
		else if (!CommonUtils.isValidPhone(username))
		{
			CommonUtils.showToast(this, "手机号码输入有误");
			phoneInput.setFocusable(true);
		}
		else if (TextUtils.isEmpty(password))
		{
			CommonUtils.showToast(this, "请输入密码");
			passwordInput.setFocusable(true);
		}
		else if (!CommonUtils.isValidPassword(password))
		{
			CommonUtils.showToast(this, "输入6到20位密码");
		}
		else
		{
			RequestParams param = new RequestParams();
			param.addBodyParameter("mobile", username);
			param.addBodyParameter("passWord", password);

			// Unlike the reset screen, the network is checked first here: offline, no request is
			// made and a toast is shown, and the progress dialog appears only after a request is
			// sent.
			if (NetworkUtils.isNetworkAvailable(this))
			{
				apiClient.postAccountRequest(ServerConfig.HOST + ":8089/qj-web-rfid/mobile/member/memberDl",
						loginRequestTag, this, param);
				showProgressDialog("");
			}
			else
			{
				Toast.makeText(this, "网络连接错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// The stored name is reloaded whatever result code registration returned; an empty
			// stored name leaves the field unchanged.
			case 5566:
				String lastName = prefs.getString(
						"key.account.login.name", "");
				if (!TextUtils.isEmpty(lastName))
				{
					phoneInput.setText(lastName);
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onResult(Object result, String tag)
	{
		if (loginRequestTag.equals(tag))
		{
			if (result != null)
			{
				Account acc = (Account) result;
				if (acc.success)
				{
					AccountManager.getInstance(LoginActivity.this)
							.saveAccountInfo(acc);
					// This is a context-wide broadcast, not a LocalBroadcastManager one, so
					// receivers must register through a Context to get it.
					sendBroadcast(new Intent(
							"login_success_receiver"));
					Intent intent = new Intent();
					intent.putExtra("dj", acc.rows.dj);
					intent.putExtra("name", acc.rows.memberName);
					intent.putExtra("jifen", acc.rows.jifen);
					intent.putExtra("xfk", acc.rows.xfk);
					intent.putExtra("tsk", acc.rows.tsk);
					// The caller receives result code 66 with the member's dj, name, jifen, xfk
					// and tsk values.
					setResult(66, intent);
					finish();
				}
				// The server message is toasted on both success and failure; on success this
				// happens after finish has been called.
				Toast.makeText(this, acc.message, Toast.LENGTH_SHORT)
						.show();
			}
			// The dialog is dismissed for every login reply, including a null one.
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag)
	{
		if(loginRequestTag.equals(tag)){
			CommonUtils.showToast(this, "登录失败，请稍后再试");
			dismissProgressDialog();
		}
	}
}
