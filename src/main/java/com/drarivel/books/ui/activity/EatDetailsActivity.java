/*
 * Shows one dining entry in detail. onCreate sends the int extra "detailsID" to
 * apiClient.getEatDetail under requestTag. onResult takes the first element of the returned list
 * and fills the name, the per-person price, the HTML content in the WebView and the icon. It also
 * makes the location container pass the entry's adds to startRangingActivity.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.EatListBean;
import com.drarivel.books.util.CommonUtils;

/**
 * 餐饮详情
 */
public class EatDetailsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backImage;
    private TextView nameView, priceView;
    private ImageView iconView;
    private WebView webView;
    private RelativeLayout gprsContainer;
    private String requestTag = "eat.details.request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat_details);
        initTitleBar();
        initViews();
        // -1 when the activity is started without the extra; the request is still sent with that
        // value.
        int detailsID = getIntent().getIntExtra("detailsID", -1);
        apiClient.getEatDetail(detailsID, requestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("餐饮详情");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        gprsContainer = (RelativeLayout) findViewById(R.id.eat_details_gprs);
        nameView = (TextView) findViewById(R.id.eat_details_name);
        iconView = (ImageView) findViewById(R.id.eat_details_icon);
        priceView = (TextView) findViewById(R.id.eat_details_price);
        webView = (WebView) findViewById(R.id.eat_details_web);
    }

    @Override
    public void onResult(Object object, String tag) {
        if (requestTag.equals(tag)) {
            if (object != null) {
                // The detail response uses the same list type as the list screen; only index 0 is
                // displayed.
                EatListBean listModel = (EatListBean) object;
                if (listModel != null && listModel.size() > 0) {
                    final EatListBean.ListBean model = listModel.get(0);
                    if (!TextUtils.isEmpty(model.name)) {
                        nameView.setText(model.name);
                    }
                    if (!TextUtils.isEmpty(model.ren)) {
                        // Uses a full-width colon, unlike the ASCII colon in the list rows; for
                        // example, ren "50" gives "人均消费：50￥".
                        priceView.setText("人均消费：" + model.ren + "\uffe5");
                    }
                    if (!TextUtils.isEmpty(model.content)) {
                        // The content string is rendered as HTML in the WebView through
                        // CommonUtils.loadHtml.
                        CommonUtils.loadHtml(webView, model.content);
                    }
                    // Builds the image URL the same way as the list: host + ":8083" + image path.
                    apiClient.displayImage(iconView, ServerConfig.HOST + ":8083" + model.image);
                    // The click handler is attached only after a non-empty result, so until then
                    // tapping the container does nothing.
                    gprsContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startRangingActivity(model.adds);
                        }
                    });
                }
            }
            // Dismissed for both null and non-null results with this tag.
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // No tag check: any failure shows the toast and closes the dialog.
        CommonUtils.showToast(this, "请求错误");
        dismissProgressDialog();
    }
}
