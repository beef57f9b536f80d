/*
 * Shows one activity record and lets a logged-in user sign up for it. onCreate reads hd_details_id
 * and already from the intent, requests the details under the tag field, and hides the apply
 * button when already is true. onResult fills the name and HTML body and saves roomCode and
 * activityCode, which the location row and the sign-up dialog read later. The sign-up request goes
 * out under attendTag, and its reply message is shown as a toast.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.HuoDongBean;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

public class HDDetailsActivity extends BaseActivity implements OnClickListener {
	//返回
	private ImageView backImage;
	//标题
	private TextView titleView;
	
	/**
	 * Request tag for the details. onResult and onFailure compare against this.tag because their
	 * parameter has the same name.
	 */
	private String tag = HDDetailsActivity.class.getSimpleName();
	private String attendTag = "attend_activity";
	
	private TextView nameView;
	private WebView contentWeb;
	private Button applyButton;
	private RelativeLayout gprsLayout;
	
	/**
	 * Set only by a details reply that has a name; until then, startRangingActivity receives null.
	 */
	private String roomCode;
	private String activityCode;
	
	private boolean alreadyApplied = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_details);
		initTitleBar();
		initViews();
		initListeners();
		Intent intent = getIntent();
		if (intent != null) {
			String hdId = intent.getStringExtra("hd_details_id");
			activityCode = hdId;
			alreadyApplied = intent.getBooleanExtra("already", false);
			// An empty or missing id sends no request and shows no dialog.
			if (!TextUtils.isEmpty(hdId)) {
				httpHandler = apiClient.getActivityDetail(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huoid&dh=", hdId, tag, this);
				// The dialog depends on httpHandler, not on a network check.
				if (httpHandler != null) {
					showProgressDialog("");
				}
			}
		}
		//已经报名过这个活动时隐藏报名按钮
		if (alreadyApplied) {
			applyButton.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("活动详情");
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.hd_details_name);
		contentWeb = (WebView) findViewById(R.id.web_hd_details);
		applyButton = (Button) findViewById(R.id.hd_details_apply);
		gprsLayout = (RelativeLayout) findViewById(R.id.hd_details_gprs);
	}

	private void initListeners() {
		applyButton.setOnClickListener(this);
		gprsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hd_details_apply:
			// Login is checked on each tap; without it, no dialog opens.
			if (AccountManager.getInstance(this).hasLogin()) {
				showSignUpDialog();
			}else {
				CommonUtils.showToast(HDDetailsActivity.this, "请先登录");
			}
			break;
		case R.id.hd_details_gprs:
			startRangingActivity(roomCode);
			break;
		default:
			break;
		}
	}

	private void showSignUpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back press and a touch outside both dismiss the dialog without sending anything.
		builder.setCancelable(true);
		View applyView = View.inflate(this, R.layout.hd_bao_ming, null);
		Button joinButton = (Button) applyView.findViewById(R.id.canjia);
		Button cancelButton = (Button) applyView.findViewById(R.id.quxiao);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Zero spacing lets the inflated layout fill the dialog frame.
		dialog.setView(applyView, 0, 0, 0, 0);
		dialog.show();
		joinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// memberNo comes from the stored preference; when none is stored, the empty
				// default is sent.
				params.addBodyParameter("memberNo", new PreferenceStore(HDDetailsActivity.this).getString("key.account.mumber.number", ""));
				// activityCode is the id the screen was opened with, and the loaded dh once the
				// details come back with a name.
				params.addBodyParameter("dh", activityCode);
				apiClient.enrollActivity(params, attendTag, HDDetailsActivity.this);
				if (NetworkUtils.isNetworkAvailable(HDDetailsActivity.this)) {
					showProgressDialog("");
				}
				// The dialog closes at once; the outcome arrives later in onResult under
				// attendTag.
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onResult(Object result, String tag) {
		if (this.tag.equals(tag)) {
			if (result != null) {
				HuoDongBean bean = (HuoDongBean) result;
				if (bean != null && bean.size()>0) {
					HuoDongBean.Bean item = bean.get(0);
					if (!TextUtils.isEmpty(item.name)) {
						nameView.setText(item.name);
						// The room and activity codes are stored only when a name is present. A
						// nameless record leaves the room unset and the activity code as opened.
						roomCode = item.room_code;
						activityCode = item.dh;
					}
					// The body is loaded whether or not the name was present.
					CommonUtils.loadHtml(contentWeb, item.content);
				}
			}
			dismissProgressDialog();
		}
		if (attendTag.equals(tag)) {
			if (result != null) {
				PublicBean publicBean = (PublicBean) result;
				if (publicBean.success) {
				}
				// The server's message is shown whatever success says; a null reply shows no
				// toast.
				CommonUtils.showToast(HDDetailsActivity.this, publicBean.message);
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		// Both request tags show the same toast and close the dialog.
		if (attendTag.equals(tag) || this.tag.equals(tag)) {
			CommonUtils.showToast(HDDetailsActivity.this, "请求错误");
			dismissProgressDialog();
		}
	}

}
