/*
 * Opens a page of the Wi-Fi service in a WebView after starting a background thread that switches
 * Wi-Fi on. If the wifiUrl extra is present, the title bar is hidden and that page loads after
 * four seconds. If the extra is empty, a GET to the server returns the URL as its plain-text body,
 * and that page loads after two seconds. delayHandler carries both delays, as message 0 for the
 * fetched URL and message 1 for the passed URL, and onDestroy clears its queue before dropping it
 * and the WebView. Links followed inside the page stay in the same WebView.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.util.WifiHelper;

/**
 * 显示 Wifi网络提供的服务页面
 */
public class WifiActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private WebView webView;

    private String intentUrl;//跳转当前页面传入的URL，为空时从服务端获取地址
    private String fetchedUrl;// 当前页面从服务端拿取的地址URL

    /**
     * Found in initWebView, which onCreate calls before the else branch hides it.
     */
    private RelativeLayout titleBarLayout;
    /**
     * 延迟加载网页
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                webView.loadUrl(fetchedUrl);
            }

            if (msg.what == 1) {
                webView.loadUrl(intentUrl);
                dismissProgressDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        // Nothing waits for this thread to finish; the page loads only when a handler delay
        // expires.
        initWifi();
        initTitle();
        initWebView();


        Intent intent = getIntent();
        intentUrl = intent.getStringExtra("wifiUrl");
        if (TextUtils.isEmpty(intentUrl)) {//从服务端获取Wifi的网址
            // The constructor argument gives a timeout of 5 * 1000 ms, which is 5 seconds.
            HttpUtils http = new HttpUtils(5 * 1000);
            http.send(HttpRequest.HttpMethod.GET, ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangwang",
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The whole response body is used as the URL as it is, with no
                            // trimming.
                            fetchedUrl = responseInfo.result;
                            // An empty response schedules no load, so the WebView stays blank;
                            // nor does a reply after the screen was closed (delayHandler is gone).
                            if (!TextUtils.isEmpty(fetchedUrl) && delayHandler != null) {
                                delayHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            dismissProgressDialog();
                        }
                    });
        } else {// 传入的网址不为空
            titleBarLayout.setVisibility(View.GONE);
            // The dialog stays up through the 4000 ms delay until message 1 dismisses it.
            delayHandler.sendEmptyMessageDelayed(1, 4000);
        }

        if(NetworkUtils.isNetworkAvailable(WifiActivity.this)){
            showProgressDialog("");
        }
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("WiFi");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiActivity.this.finish();
            }
        });
    }

    private void initWebView() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.rela_title);
        webView = (WebView) findViewById(R.id.wifi_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(false);
        webView.setWebViewClient(new PageWebViewClient());
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 页面开始加载
        }
    }

    private void initWifi() {// 在后台线程中处理Wifi
        new Thread() {
            @Override
            public void run() {
                // The system service is looked up from the background thread through the
                // activity's context.
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiHelper helper = new WifiHelper(wifiManager);
                helper.enableWifi();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both statements run on the main thread, like the handler, so clearing its queue before
        // nulling webView means no queued load can reach the null field.
        webView.destroy();
        webView = null;

        delayHandler.removeCallbacksAndMessages(null);
        delayHandler = null;
    }

    /**
     * Both are left empty because this screen makes its request through HttpUtils, not apiClient.
     */
    @Override
    public void onResult(Object result, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }
}
