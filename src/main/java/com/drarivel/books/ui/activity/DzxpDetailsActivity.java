/*
 * Shows the details of one transaction: time, item name, payment type, quantity and total spent.
 * onCreate reads the order number and card type from the launching Intent and sends a single
 * details request through apiClient, tagged with requestTag. The base class then calls onResult or
 * onFailure with that tag. onResult fills the five text views from the first row of the response
 * and closes the progress dialog.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.DzxpDetailsBean;
import com.drarivel.books.util.CommonUtils;

/**
 * 电子小票记录
 */
public class DzxpDetailsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backImage;
    private TextView timeView, nameView, typeView, numberView, moneyView;

    /**
     * requestTag is compared in onResult and onFailure, so only callbacks for this screen's own
     * request are handled; orderNo holds the "danhao" extra and is sent as "dh".
     */
    private String orderNo, requestTag = "details_xiaopiao";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzxp_details);
        initTitleBar();
        initViews();

        orderNo = getIntent().getStringExtra("danhao");
        // The default is -1 when the extra is missing; any value other than 0 or 1 is sent as an
        // empty "type", so 1 gives "1" and 5 gives "".
        int cardType = getIntent().getIntExtra("type", -1);
        RequestParams params = new RequestParams();
        if (cardType == 0) {
            params.addBodyParameter("type", "0");
        } else if (cardType == 1) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "");
        }
        params.addBodyParameter("dh", orderNo);
        // The request is sent whether or not a network is available; the progress dialog is shown
        // only when one is, so offline nothing waits to be dismissed.
        apiClient.getDzxpDetails(params, requestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    private void initViews() {
        timeView = (TextView) findViewById(R.id.time);
        nameView = (TextView) findViewById(R.id.name);
        typeView = (TextView) findViewById(R.id.type);
        numberView = (TextView) findViewById(R.id.number);
        moneyView = (TextView) findViewById(R.id.money);

    }

    /**
     * 初始化导航栏
     */
    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("电子小票详情");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResult(Object object, String tag) {
        if (requestTag.equals(tag)) {
            if (object != null) {
                DzxpDetailsBean detailsBean = (DzxpDetailsBean) object;
                if (detailsBean.success) {
                    // Only the first row is shown; with a null or empty list the views keep their
                    // layout text, but the message toast below still appears.
                    if (detailsBean.rows != null && detailsBean.rows.size() > 0) {
                        DzxpDetailsBean.RowsBean bean = detailsBean.rows.get(0);
                        // Each field is set only when non-empty, so a missing value leaves that
                        // view's earlier text in place.
                        if (!TextUtils.isEmpty(bean.time)) {
                            timeView.setText("交易时间：      " + bean.time);
                        }
                        if (!TextUtils.isEmpty(bean.name)) {
                            nameView.setText("商品名称：      " + bean.name);
                        }
                        if (!TextUtils.isEmpty(bean.type)) {
                            typeView.setText("支付类型：      " + bean.type);
                        }
                        if (!TextUtils.isEmpty(bean.number)) {
                            numberView.setText("购买数量：      " + bean.number);
                        }
                        if (!TextUtils.isEmpty(bean.money)) {
                            moneyView.setText("总共消费：      " + bean.money);
                        }
                    }
                    CommonUtils.showToast(this, detailsBean.message);
                } else {
                    CommonUtils.showToast(this, detailsBean.message);
                }
            }
            // Runs for both null and non-null results with this tag, so the dialog closes either
            // way.
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag)) {
            CommonUtils.showToast(this, "请求失败");
            dismissProgressDialog();
        }
    }
}
