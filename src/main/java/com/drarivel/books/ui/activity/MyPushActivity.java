/*
 * Shows a web page in a WebView, taken from the URL passed in the push_url extra. onCreate
 * configures the view through initWebView, then loads the URL only if isWebUrl accepts its scheme.
 * PushWebViewClient applies the same check to every link the page tries to open, and onDestroy
 * destroys the view.
 */
package com.drarivel.books.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;

/*
 *我的推送
 */
public class MyPushActivity extends BaseActivity {
	private WebView webView;///<推送网址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_push);
		initWebView();
		final String pushUrl = getIntent().getStringExtra("push_url");
		if (isWebUrl(pushUrl)) {
			webView.loadUrl(pushUrl);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private void initWebView() {
		 webView = (WebView) findViewById(R.id.push_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(false);
		webView.setWebViewClient(new PushWebViewClient());
	}

	private class PushWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			// Returning true means the WebView never follows a link on its own: web links are
			// loaded here, and links with any other scheme are dropped.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed after super.onDestroy, then set to null so the activity no longer refers to
		// it.
		webView.destroy();
		webView = null;
	}

	@Override
	public void onResult(Object result, String tag) {

	}

	@Override
	public void onFailure(String tag) {

	}

}
