/*
 * Shows the web page whose URL arrives in the launching intent's "banner" extra. The WebView has
 * JavaScript enabled and loads followed links inside itself. It is set up before the URL is loaded
 * and is destroyed in onDestroy. The network callbacks required by the base class are left empty,
 * because this screen sends no API requests of its own.
 */
package com.drarivel.books.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;

public class BannerDetailsActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details);
        initTitle();
        initWebView();
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("banner");
            // A missing or empty extra loads nothing, so the page stays blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("详情");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_banner_details);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // With the wide viewport off, pages are laid out at the view's own width instead of a
        // wider virtual viewport.
        settings.setUseWideViewPort(false);
        webView.setWebViewClient(new DetailsWebViewClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy, and the field is nulled so that the
        // activity no longer refers to it.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResult(Object data, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    private class DetailsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the user follows is loaded into this same view, and returning true tells
            // the WebView that the navigation was handled here.
            view.loadUrl(url);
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
}
