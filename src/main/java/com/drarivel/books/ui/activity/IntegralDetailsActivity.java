/*
 * Shows one goods item's name, points, image and HTML content. The string extra under requestTag
 * picks the request: top_details fetches the featured item, and any other value is sent as the
 * item id. Both requests use requestTag, so onResult handles them alike and fills the views from
 * the first item of the response.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.IntegralGoodsBean;
import com.drarivel.books.entity.gson.IntegralGoodsBean.IntegralItemBean;
import com.drarivel.books.util.CommonUtils;

/**
 * 积分兑换商品详情
 *
 */
public class IntegralDetailsActivity extends BaseActivity {

	private ImageView backImage;//标题栏返回
	private TextView titleView;//标题栏文本
	private ImageView iconView;
	private TextView nameView, numberView;
	private WebView webView;

	private String requestTag = "jifen.details";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_details);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key equals requestTag, matching the key IntegralActivity uses when it
			// starts this screen.
			String id = intent.getStringExtra(requestTag);
			if (id.equals("top_details")) {
				// No progress dialog is shown in this branch, though onResult still calls
				// dismissProgressDialog.
				apiClient.getFeaturedGoods(requestTag, this);
			} else {
				apiClient.getIntegralGoodsById(id, requestTag, this);
				if (NetworkUtils.isNetworkAvailable(this)) {
					showProgressDialog("");
				}
			}
		}
		initTitleBar();
		
		initViews();
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("积分商品详情");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews() {
		nameView = (TextView) findViewById(R.id.jf_name);
		numberView = (TextView) findViewById(R.id.jf_number);
		iconView = (ImageView) findViewById(R.id.jf_icon);
		webView = (WebView) findViewById(R.id.jf_web);
	}
	
	@Override
	public void onResult(Object response, String tag) {
		if (requestTag.equals(tag)) {
			if (response != null) {
				IntegralGoodsBean itemBeans = (IntegralGoodsBean) response;
				// Only the first item is shown. An empty name, points value or content leaves that
				// view as the layout set it.
				if (itemBeans != null && itemBeans.size() > 0) {
					IntegralItemBean item = itemBeans.get(0);
					if (!TextUtils.isEmpty(item.name)) {
						nameView.setText(item.name);
					}
					if (!TextUtils.isEmpty(item.jifen)) {
						numberView.setText(item.jifen + "积分");
					}
					if (!TextUtils.isEmpty(item.content)) {
						CommonUtils.loadHtml(webView, item.content);
					}
					apiClient.displayImage(iconView, ServerConfig.HOST + ":8083" + item.image);
				}
			}
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		
	}
}
