/*
 * Shows a launch screen that first copies a bundled database from assets into internal storage
 * when it is missing or empty, then asks the server for version information. When the server's
 * versionCode is higher than the installed one an update dialog opens; otherwise, and on any
 * failure, scheduleEnter waits until at least three seconds have passed since onCreate. Both paths
 * post to enterHandler, which either shows the dialog or calls enterNextPage to open the guide or
 * main screen. Choosing to update downloads the APK and starts the installer, and returning from
 * it enters the next page.
 */
package com.drarivel.books.ui;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 *
 */

public class SplashActivity extends BaseActivity {

	private TextView tv_progress;
	/**
	 * Used by scheduleEnter to keep the splash visible for at least three seconds in total.
	 */
	private long startTime;// 记录进入该页面时候系统的时间

	// 服务器的版本信息
	private String versionName;
	private int versionCode;
	private String description;
	private String downloadUrl;

	/**
	 * Message what 1 opens the update dialog and what 2 enters the next page; the network
	 * callbacks and scheduleEnter post here, and a delayed 2 gives the three-second minimum.
	 */
	private Handler enterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 升级操作
				showUpdateDialog();
			}
			if (msg.what == 2) {// 直接进入应用
				enterNextPage();
			}
		}

	};
	private HttpHandler<File> downloadHandler; // 文件下载请求的控制器
	private HttpUtils httpUtils;

	/**
	 * Cleared when the user picks update, so the cancel listener does not also schedule entry
	 * while the download runs.
	 */
	private boolean cancelable = true; // 对话框是否可以取消的标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		startTime = System.currentTimeMillis();

		copyDatabase();

		checkUpdate();// 联网进行版本的检测

	}

	private void copyDatabase() {
		// A file that exists but has zero length is copied again, so an empty file left by a
		// failed copy is replaced on the next launch; data is copied in 1024-byte chunks.
		File dbFile = new File(getFilesDir(), "place_v5.db");// 在/data/data
		if (dbFile.exists() && dbFile.length() > 0) {
			// 已经拷贝过,无需再次拷贝
		} else {
			// 开始拷贝文件
			try {
				InputStream is = getAssets().open("place_v5.db");

				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 进入下一个页面
	 */
	private void enterNextPage() {

		PreferenceStore store = new PreferenceStore(this);
		// The flag picks guide or main screen; finish removes the splash so back does not return
		// to it.
		boolean isShow = store.getBoolean("key.has.show.guide.pager", false);
		if (isShow) {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onResult(Object obj, String tag) {
	}

	@Override
	public void onFailure(String tag) {
	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// The reply must be a JSON object with versionName, versionCode, description and
		// downloadUrl; bad JSON or a missing key lands in the catch and the app enters normally.
		String url = ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shji";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				try {
					JSONObject json = new JSONObject(jsonString);
					versionName = json.getString("versionName");
					versionCode = json.getInt("versionCode");
					description = json.getString("description");
					downloadUrl = json.getString("downloadUrl");
					// getVersionCode returns -1 when the lookup fails, and then any server
					// versionCode of 0 or more opens the dialog.
					if (versionCode > getVersionCode()) {
						Message message = enterHandler
								.obtainMessage();
						message.what = 1;
						enterHandler.sendMessage(message);
					} else {
						// 等满三秒后进入程序
						scheduleEnter();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					scheduleEnter();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				scheduleEnter();
			}
		});
	}

	/**
	 * 计划自动进入程序主页
	 */
	private void scheduleEnter() {
		// Worked example: if the check returns 1200 ms after startTime, dt is 1200 and entry waits
		// 1800 ms; at exactly 3000 ms the else branch posts with a delay of 0.
		long endTime = System.currentTimeMillis();
		long dt = endTime - startTime;

		if (dt > 3000) {// 已停留超过三秒,立即进入
			Message message = enterHandler.obtainMessage();
			message.what = 2;
			enterHandler.sendMessage(message);
		} else {
			Message message = enterHandler.obtainMessage();
			message.what = 2;
			enterHandler.sendMessageDelayed(message, 3000 - dt);
		}
	}

	private int getVersionCode() {
		PackageManager pm = getPackageManager();// 包的管理者
		int versionCode = -1;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示升级对话框
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("最新版本:" + versionName);
		builder.setMessage(description);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 如果对话框弹出的时候，用户强制升级，此时不进入主页
				cancelable = false;
				// cancel fires the cancel listener below; cancelable is cleared first so that
				// listener skips scheduling entry.
				dialog.cancel();
				downloadApk();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This cancel also reaches the cancel listener, which schedules entry because
				// cancelable is still true.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 如果用户取消升级进入主页
				if (cancelable) {
					scheduleEnter();
				}
			}
		});

		builder.show();
	}

	/**
	 * 下载APK
	 */
	private void downloadApk() {
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The APK goes to a fixed path in the external storage root.
			String path = Environment.getExternalStorageDirectory() + "/qjsc.apk";
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			downloadHandler = httpUtils.download(downloadUrl, path,
							new RequestCallBack<File>() {
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
									tv_progress.setVisibility(View.VISIBLE);
									// Percent uses long arithmetic: 512 of 2048 bytes gives 51200
									// / 2048 = 25.
									tv_progress.setText("下载进度:" + current * 100
											/ total + "%");
								}

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									// 安装应用
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setDataAndType(
											Uri.fromFile(responseInfo.result),
											"application/vnd.android.package-archive");
									// Started for a result so that leaving the installer,
									// installed or not, reaches onActivityResult and the next
									// page.
									startActivityForResult(intent, 0);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(SplashActivity.this, "下载失败!",
											Toast.LENGTH_SHORT).show();
									// A failed download still lets the user into the app.
									enterNextPage();
								}
							});
		} else {
			Toast.makeText(SplashActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
			enterNextPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running download when the splash is destroyed, including after finish in
		// enterNextPage.
		if (downloadHandler != null) {
			downloadHandler.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		enterNextPage(); // 进入下一个页面
		super.onActivityResult(requestCode, resultCode, data);
	}
}
