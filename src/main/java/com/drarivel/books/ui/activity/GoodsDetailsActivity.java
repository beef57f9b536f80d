/*
 * Shows one goods item. onCreate reads is_top from the intent and chooses between the fixed banner
 * request and a request by details_id. onResult fills the name, price, image and HTML body from
 * the first element of the reply. The location row gets its click handler only after a non-empty
 * reply, so tapping it before then does nothing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.GoodsBean;
import com.drarivel.books.util.CommonUtils;

public class GoodsDetailsActivity extends BaseActivity {
	//返回
	private ImageView backImage;
	//标题
	private TextView titleView;

	private String goodsTopDetailsTag = "goods_top_details_info";
	private String goodsItemDetailsTag = "goods_item_details_info";
	
	private TextView nameView;
	private TextView priceView;
	private RelativeLayout gprsLayout;
	private ImageView icon;
	private WebView webView;
	
	private boolean isTop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		initTitleBar();
		initViews();
		Intent intent = getIntent();
		// Without an intent, no request is sent and no dialog is shown.
		if (intent != null) {
			isTop = intent.getBooleanExtra("is_top", false);
			if (isTop) {//如果是顶部商品
				apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=daxiang&id=2", goodsTopDetailsTag, this);
			}else {//非顶部商品
				// details_id arrives as a string built from the grid item's id.
				String itemId = intent.getStringExtra("details_id");
				apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangx&id="+itemId, goodsItemDetailsTag, this);
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				showProgressDialog("");
			}
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("商品详情");
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.goods_details_name);
		priceView = (TextView) findViewById(R.id.goods_details_price);
		gprsLayout = (RelativeLayout) findViewById(R.id.goods_details_gprs);
		icon = (ImageView) findViewById(R.id.goods_details_icon);
		webView = (WebView) findViewById(R.id.goods_details_web);
	}

	@Override
	public void onResult(Object result, String tag) {
		// Both tags share one branch because the two replies have the same shape.
		if (goodsTopDetailsTag.equals(tag) || goodsItemDetailsTag.equals(tag)) {
			if (result != null) {
				GoodsBean bean = (GoodsBean) result;
				if (bean != null && bean.size()>0) {
					final GoodsBean.GoodsItemBean item = bean.get(0);
					if (!TextUtils.isEmpty(item.name)) {
						nameView.setText(item.name);
					}
					// A price of 0 or below leaves the price text as laid out.
					if (item.jiage>0) {
						priceView.setText("价格："+item.jiage+"￥");
					}
					
					apiClient.displayImage(icon, ServerConfig.HOST + ":8083"+item.image);
					if (!TextUtils.isEmpty(item.content)) {
						CommonUtils.loadHtml(webView, item.content);
					}
					// item is final, so the listener keeps the loaded item's adds; a later reply
					// replaces the listener.
					gprsLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startRangingActivity(item.adds);
						}
					});
				}
			}
			// Also closed for null or empty replies, so the dialog never outlasts the request.
			dismissProgressDialog();
		}
	}

	@Override
	public void onFailure(String tag) {
		if (goodsTopDetailsTag.equals(tag) || goodsItemDetailsTag.equals(tag)) {
			CommonUtils.showToast(GoodsDetailsActivity.this, "请求失败");
			dismissProgressDialog();
		}
	}

}
