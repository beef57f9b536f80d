/*
 * Fetches one message by the id in the MarqueeId extra. Its name becomes the heading and its
 * content is shown as HTML in a WebView, under fixed title bar text.
 */
package com.drarivel.books.ui.activity;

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
import com.drarivel.books.entity.gson.MessageBean;
import com.drarivel.books.util.CommonUtils;

public class MarqueeActivity extends BaseActivity {
	private ImageView backImage;// 标题栏返回
	private TextView titleView;// 标题栏文本

	private TextView titleText;
	private WebView webView;

	private String requestTag = "marquee_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_marquee);

		initTitleBar();

		titleText = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);

		// -1 is the default when no "MarqueeId" extra was passed, and it is still sent to
		// getMarqueeMessages.
		int id = getIntent().getIntExtra("MarqueeId", -1);
		// The request is sent either way, but the progress dialog appears only when a network is
		// available; onResult or onFailure dismisses it.
		apiClient.getMarqueeMessages(id, requestTag, this);

		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("关于书店");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResult(Object response, String tag) {
		if (requestTag.equals(tag)) {
			if (response != null) {
				MessageBean messageBeans = (MessageBean) response;
				// Only the first entry of the response is used. An empty name or content leaves
				// that view untouched.
				if (messageBeans != null && messageBeans.size() > 0) {
					MessageBean.Bean item = messageBeans.get(0);
					if (!TextUtils.isEmpty(item.name)) {
						titleText.setText(item.name);
					}
					if (!TextUtils.isEmpty(item.content)) {
						CommonUtils.loadHtml(webView, item.content);
					}
				}
			}
			// Dismissed for any reply with this tag, even a null one, so the dialog does not stay
			// up after a result.
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		// Only failures for this screen's tag show a toast and close the dialog.
		if (requestTag.equals(tag)) {
			CommonUtils.showToast(this, "请求失败");
			dismissProgressDialog();
		}
	}

}
