/*
 * Drives page loading in the activity's WebView. A spinner dialog covers each load, and the view
 * stays disabled until the page finishes; then popEnabled is pushed to the page. A failed load
 * switches to a bundled error page. It also answers selected requests from the APK's assets. The
 * request-based callback maps three script names to single files. The URL-based callback looks up
 * static files by name in the local_web folder, unpacking .svgz through GZIP.
 */
package com.solbetia.indoorlibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

class LocalWebViewClient extends WebViewClient{
    final RangingActivity activity;

    LocalWebViewClient(RangingActivity activity){
        this.activity = activity;
    }

    /**
     * Returning null after a failed open lets the WebView load the resource normally. The fixed
     * JavaScript type suits the three .js files passed in.
     */
    private WebResourceResponse openAssetResponse(String path) {
        InputStream is = null;
        try {
            is = activity.getResources().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        WebResourceResponse response=null;
        try {
            response = new WebResourceResponse("application/x-javascript", "UTF-8", is);
        }catch(Exception e){
            e.printStackTrace();
        };
        return response;
    }

    //读取assets目录下所有文件名称的函数
    private ArrayList<String> listAssetFiles(String path) {

        // Yields bare entry names under path; an unreadable folder gives an empty list.
        String[] list;
        ArrayList<String> mapping = new ArrayList<>();
        try {
            list = activity.getAssets().list(path);
            for(String file : list){
                mapping.add(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mapping;
    }

    //根据读取到的文件名称来打开该文件，返回打开的文件流
    public WebResourceResponse findAssetResponse(String path, String url) {

        // The first asset name found anywhere in the URL wins, in listing order. So with a.js and
        // data.js both present, a URL for data.js can match a.js. Null means no match or a failed
        // open, which leaves the load to the network.
        ArrayList<String> arrayMapping = listAssetFiles(path);
        for (String value : arrayMapping) {
            if (url.contains(value)) {
                try {
                    return new WebResourceResponse(getMimeType(url), "UTF-8", activity.getAssets().open(path+"/"+value));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //根据url地址，获取网页的MIME类型
    public String getMimeType(String url) {

        // Web font, script, JSON and SVG extensions get fixed types before the platform map is
        // asked, e.g. .svgz gives image/svg+xml. For other extensions the platform lookup may
        // return null.
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            if (extension.equals("js")) {
                return "application/x-javascript";
            } else if (extension.equals("woff")) {
                return "application/font-woff";
            } else if (extension.equals("woff2")) {
                return "application/font-woff2";
            } else if (extension.equals("ttf")) {
                return "application/x-font-ttf";
            } else if (extension.equals("eot")) {
                return "application/vnd.ms-fontobject";
            } else if (extension.equals("json")) {
                return "application/json";
            } else if (extension.equals("svg")) {
                return "image/svg+xml";
            } else if (extension.equals("svgz")) {
                return "image/svg+xml";
            }
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public WebResourceResponse findGzipAssetResponse(String path, String url) {

        // GZIPInputStream reads the gzip header when constructed, so an asset that is not gzip
        // throws here, is logged, and the loop moves on to later names.
        ArrayList<String> arrayMapping = listAssetFiles(path);
        for (String value : arrayMapping) {
            if (url.contains(value)) {
                try {
                    InputStream inputStream = activity.getAssets().open(path+"/"+value);
                    GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

                    return new WebResourceResponse(getMimeType(url), "UTF-8", gzipInputStream);
                } catch (IOException e) {
                    Log.i(RangingActivity.class.getSimpleName(), "svg____" + e.toString());
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    // 在这里让webview的加载完成提示框消失
    @Override
    public void onPageFinished(WebView view, String url) {
        if(!activity.pageLoaded){

        }
        super.onPageFinished(view, url);

        // Dismissing and nulling the dialog lets the next onPageStarted build a new one.
        // Re-enabling the view and the setPop call happen only in this case, e.g. a value of true
        // becomes setPop("true").
        if (activity.progressDialog != null) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
                view.setEnabled(true);
                String parms = "setPop(\""+ activity.popEnabled + "\")";
                activity.runJavascript(parms);
            }
        }
        // Set after every finished load, whether or not a dialog was showing.
        activity.pageLoaded = true;
    }
    // 在这里让webview的加载完成提示框显示
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only one dialog exists at a time. Starts that arrive while it is still up reuse it and
        // leave the view disabled.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage("数据加载中，请稍后。。。");
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setMax(100);
            activity.progressDialog.setProgress(0);
            activity.progressDialog.show();
            view.setEnabled(false);// 加载网页的时候禁用webview
        }
        super.onPageStarted(view, url, favicon);
    }
    // 当加载网页的时候失败的时候回调，
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failed page is replaced by the bundled connect_error.html, and a short toast is
        // shown.
        activity.webView.loadUrl("file:///android_asset/connect_error.html");
        Toast.makeText(activity.getApplicationContext(), "网络连接失败 ,请连接网络。", Toast.LENGTH_SHORT).show();
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The version check guards getUrl, which was added in Lollipop. A URL naming jquery,
        // showUI or hammer.min is served from one asset, tested in that order. Anything else goes
        // to the base handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String js = request.getUrl().toString();
            if (!TextUtils.isEmpty(js) && js.contains("jquery")) {
                return openAssetResponse("jquery.js");
            }
            if (!TextUtils.isEmpty(js) && js.contains("showUI")) {
                return openAssetResponse("showUI.js");
            }
            if (!TextUtils.isEmpty(js) && js.contains("hammer.min")) {
                return openAssetResponse("hammer.min.js");
            }
        }
        return super.shouldInterceptRequest(view, request);
    }



    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;
        // Routes by extension only. Styles, scripts, json, img, fonts and svg use plain lookup in
        // local_web, and svgz uses the gzip lookup. Any other type returns null so the WebView
        // fetches it, e.g. .../main.css is looked up among the assets.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension.equals("css") || extension.equals("js") || extension.equals("img") || extension.equals("json")) {
            response = findAssetResponse("local_web", url);
        } else if (extension.equals("woff") || extension.equals("woff2") || extension.equals("ttf")
                || extension.equals("svg")   || extension.equals("eot")) {
            response = findAssetResponse("local_web", url);
        } else if (extension.equals("svgz")) {
            response = findGzipAssetResponse("local_web", url);
        } else {
            response = null;
        }

        return response;

    }

    //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
    // 则返回true,不接管则返回false
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL is loaded in this same WebView, and returning true stops the default handling.
        view.loadUrl(url);
        return true;
    }

}
