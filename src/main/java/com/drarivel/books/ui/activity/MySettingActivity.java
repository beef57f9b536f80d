/*
 * Settings screen with a push-message switch, cache cleanup, password change, feedback, help,
 * about and logout. onCreate builds the views, shows the stored push flag and shows the size of
 * the external cache directory. onClick routes every tappable view by its id. Cache cleanup calls
 * FileUtils.deleteRecursive right away, then cleanHandler plays a timed dotted "cleaning" text for
 * about four seconds before showing completion. Logout clears account data and opens the login
 * screen for a result, and any result for that request closes this screen.
 */
package com.drarivel.books.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.util.FileUtils;
import com.drarivel.books.util.PreferenceStore;

import java.io.File;

/**
 * 我的设置
 */
public class MySettingActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView pushCloseView;///<关闭推送消息

	private RelativeLayout cleanCacheLayout;///<清理缓存
	private TextView cleanSizeView;    ///<缓存大小
	private TextView cleanCompleteView;///<清理完成
	private TextView exitLoginView;///<退出登录
	private TextView aboutView;///<关于应用
	private TextView opinionView;///<意见反馈
	private TextView helpView;
	private TextView passwordView;///<修改密码
	private File cacheDir; ///<缓存文件路径
	private PreferenceStore preferences; ///<存储信息
	private ImageView backImage;///<返回按钮
	private TextView titleView;///<标题
	private ImageView pushOpenView;
	/**
	 * Set false after the first cleanup and never reset, so later taps in this activity only show
	 * a toast.
	 */
	private boolean canClean = true; ///<是否可以清理缓存
	/*计时器*/
	private Handler cleanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				cleanCompleteView.setText("正在清理 •");
				cleanHandler.sendEmptyMessageDelayed(11, 300);
				break;
			case 11:
				cleanHandler.sendEmptyMessageDelayed(12, 300);
				cleanCompleteView.setText("正在清理 • •");
				break;
			case 12:
				cleanHandler.sendEmptyMessageDelayed(10, 300);
				cleanCompleteView.setText("正在清理 • • •");
				break;
			case 0:
				cleanCompleteView.setText("清理完成");
				// Without this the 300 ms cycle would keep posting and overwrite the finished
				// text.
				cleanHandler.removeCallbacksAndMessages(null);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		preferences = new PreferenceStore(this);
		initTitleBar();
		initViews();
		bindListeners();
		refreshPushSwitch();
		// May be null when external storage is unavailable; a tap on clean cache then shows a
		// toast instead of deleting anything.
		cacheDir = getExternalCacheDir();
		if (cacheDir != null) {
			String size = FileUtils.getFormattedSize(cacheDir);
			// When the formatted size is zero, the layout's default text stays in place.
			if (!"0.0Byte".equals(size)) {
				cleanSizeView.setText(size);
			}
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("设置");
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySettingActivity.this.finish();
			}
		});

	}
/*
* 初始化页面
* */
	private void initViews() {
		pushCloseView = (ImageView) findViewById(R.id.push_message_close);
		pushOpenView = (ImageView) findViewById(R.id.push_message_open);
		cleanCacheLayout = (RelativeLayout) findViewById(R.id.clean_cache);
		cleanCompleteView = (TextView) findViewById(R.id.clean_complete);
		cleanSizeView = (TextView) findViewById(R.id.clean_size);
		exitLoginView = (TextView) findViewById(R.id.exit_login);
		aboutView = (TextView) findViewById(R.id.about_app);
		opinionView = (TextView) findViewById(R.id.opinion);
		helpView = (TextView) findViewById(R.id.tv_setting_help);
		passwordView = (TextView) findViewById(R.id.modification_passward);
	}
    /*
    * 设置监听
    *
    * */

	private void bindListeners() {
		cleanCacheLayout.setOnClickListener(this);
		pushCloseView.setOnClickListener(this);
		pushOpenView.setOnClickListener(this);
		exitLoginView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		opinionView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		passwordView.setOnClickListener(this);
	}

	private void refreshPushSwitch() {
		// Defaults to true, so push messages count as on until the user turns them off.
		boolean isReceiveMessage = preferences.getBoolean("is_receive_massage", true);
		// Exactly one of the two icons is visible: the open icon while receiving is on, the close
		// icon while it is off.
		if (isReceiveMessage) {
			pushCloseView.setVisibility(View.GONE);
			pushOpenView.setVisibility(View.VISIBLE);
		} else {
			pushCloseView.setVisibility(View.VISIBLE);
			pushOpenView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the visible icon flips the stored flag, so tapping the close icon turns
		// receiving back on.
		case R.id.push_message_close:
			preferences.saveBoolean("is_receive_massage", true);
			refreshPushSwitch();
			break;
		case R.id.push_message_open:
			preferences.saveBoolean("is_receive_massage", false);
			refreshPushSwitch();
			break;
		case R.id.modification_passward:///< 修改密码
			showPasswordDialog();
			break;
		case R.id.clean_cache:///<清理缓存
			if (canClean && cacheDir != null
					&& !cleanSizeView.getText().toString().equals("已使用0K")) {
				FileUtils.deleteRecursive(cacheDir.getPath(), false);
				cleanCompleteView.setVisibility(View.VISIBLE);
				cleanSizeView.setVisibility(View.GONE);
				cleanCompleteView.setText("正在清理");
				// Pending messages are cleared first so the timings start fresh. The dots begin
				// after 100 ms and the finish message arrives at 4000 ms, which leaves about 13
				// dot steps of 300 ms in between.
				cleanHandler.removeCallbacksAndMessages(null);
				cleanHandler.sendEmptyMessageDelayed(10, 100);
				cleanHandler.sendEmptyMessageDelayed(0, 4 * 1000);
				canClean = false;
			} else {
				Toast.makeText(this, "当前没有缓存", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.opinion: //<意见反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.tv_setting_help: //<帮助
			startActivity(new Intent(this, HelpActivity.class));
			break;	
		case R.id.about_app: //<关于应用

			startActivity(new Intent(this, AboutXinHua.class));
			break;
		case R.id.exit_login: //<退出登录
			showLogoutDialog();
			break;
		}
	}
/*
* 显示退出登录框
*
* */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("小贴士").setMessage("您确认退出登录吗？");
		builder.setPositiveButton("确认退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountManager.getInstance(MySettingActivity.this);
						AccountManager.cleanAccountInfo();
						dialog.dismiss();
						Intent intent = new Intent(MySettingActivity.this, LoginActivity.class);
						// Request code 68 is matched in onActivityResult, which finishes this
						// screen whatever the result code is.
						startActivityForResult(intent, 68);
					}
				});
		builder.setNegativeButton("取 消", null);
		builder.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//<退出登陆并关闭本界面
		switch (requestCode) {
			case 68:
				finish();
				break;
			default:
				break;
		}
	}	
  /*设置密码弹出框*/
	private void showPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		// Inflated without a parent, then set on the dialog with zero padding on every side so the
		// custom layout fills it.
		final View view = View.inflate(this, R.layout.set_password, null);
		RelativeLayout loginPasswordLayout = (RelativeLayout) view.findViewById(R.id.rela_fix_login_password);
		RelativeLayout payPasswordLayout = (RelativeLayout) view.findViewById(R.id.rela_fix_pay_password);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		// Each choice dismisses the dialog before opening its password screen.
		loginPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MySettingActivity.this, FixLoginPwdActivity.class);
				startActivity(intent);
			}
		});
		payPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MySettingActivity.this, FixPayPwdActivity.class);
				startActivity(intent);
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
