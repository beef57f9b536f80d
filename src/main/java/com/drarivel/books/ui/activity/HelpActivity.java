/*
 * Shows help text in a WebView. onCreate sends a help request with empty params, and onResult
 * loads the content of the first returned element as HTML. A failure shows a toast, and the
 * progress dialog closes on either outcome.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.HelpBean;
import com.drarivel.books.util.CommonUtils;

public class HelpActivity extends BaseActivity {
	//返回
	private ImageView backImage;
	//标题
	private TextView titleView;

	private WebView helpWeb;
	private String helpRequestTag = "help_request";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViews();
		RequestParams params = new RequestParams();
		// The RequestParams is empty, so the request carries no body values.
		apiClient.getHelp(params, helpRequestTag, this);
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	/**
	 * Sets up the title bar and finds helpWeb.
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("帮助");
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helpWeb = (WebView) findViewById(R.id.help_web);
	}

	@Override
	public void onResult(Object result, String tag) {
		if (helpRequestTag.equals(tag)) {
			if (result != null) {
				HelpBean bean = (HelpBean) result;
				if (bean != null && bean.size()>0) {
					// Only the first element is used; empty content leaves the WebView blank.
					if (!TextUtils.isEmpty(bean.get(0).content)) {
						CommonUtils.loadHtml(helpWeb, bean.get(0).content);
					}
				}
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		if (helpRequestTag.equals(tag)) {
			CommonUtils.showToast(HelpActivity.this, "请求错误");
			dismissProgressDialog();
		}
	}
}
