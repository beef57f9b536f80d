/*
 * Shows a banner item and a paged grid of goods, and opens IntegralDetailsActivity when one is
 * tapped. onCreate and pull-down refresh both request the banner under topRequestTag. The banner
 * result posts message 0 to handler, which requests the first list page under integralRequestTag.
 * Pull-up load more fetches later pages under moreRequestTag. All results reach onResult, told
 * apart by tag, and share goodsList, goodsAdapter and pageNumber. The list request is sent only
 * from the banner result, so a failed banner request leaves the grid unloaded.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.IntegralGoodsBean;
import com.drarivel.books.entity.gson.IntegralGoodsBean.IntegralItemBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.widget.NoScroGridView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 积分兑换
 * 
 *
 */
public class IntegralActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	
	private ImageView backImage;//标题栏返回
	private TextView titleView;//标题栏文本
	private ScrollView goodsScroll;
	private NoScroGridView goodsGrid;
	private ImageView goodsTopIcon;
	private GoodsAdapter goodsAdapter;
	/**
	 * Next page for load more. The first list request sends an empty page value, so paging goes on
	 * from 2. A list result resets it to 2, and each non-empty load-more result raises it by one,
	 * so page 2 arriving makes it 3.
	 */
	private int pageNumber = 2;//刷新参数
	
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Shared data read by GoodsAdapter and the item click listener. It is replaced on a fresh list
	 * result and appended to on load more, so the adapter must be rebuilt or notified after each
	 * change.
	 */
	private IntegralGoodsBean goodsList = new IntegralGoodsBean();//积分商品数据
	
	protected String topRequestTag = "top_request";
	private String integralRequestTag = "integral_request";
	private String moreRequestTag = "more_request";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initTitleBar();
		initGoodsViews();
		
		// 顶部商品图片请求
		httpHandler = apiClient.getIntegralGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=ji", topRequestTag, this);
		// The banner request is sent whatever the network state, but the progress dialog appears
		// only when a network is available; onResult or onFailure dismisses it.
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("积分兑换");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 初始化商品类视图
	private void initGoodsViews() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		//设置上下拉刷新模式
		swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
		//设置内容小于屏幕高度时是否有刷新功能
		swipeRefresh.setLoadNoFull(true);
		//设置上拉加载更多监听器
		swipeRefresh.setOnLoadListener(this);
		//设置下拉刷新监听器
		swipeRefresh.setOnRefreshListener(this);
		
		goodsScroll = (ScrollView) findViewById(R.id.goods_scroll);
		goodsScroll.smoothScrollTo(0, 0);//动画滚动到0,0位置
		goodsGrid = (NoScroGridView) findViewById(R.id.gv_goods);
		goodsAdapter = new GoodsAdapter(goodsList);
		goodsGrid.setAdapter(goodsAdapter);
		goodsTopIcon = (ImageView) findViewById(R.id.goods_top_icon);
		// 商品类网格条目点击监听
		goodsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes goodsList directly, so the grid must be backed by that same
				// list. The id goes to the details screen as a string under the extra key that
				// screen reads.
				IntegralItemBean item = goodsList.get(position);
				Intent intent = new Intent(IntegralActivity.this, IntegralDetailsActivity.class);
				intent.putExtra("jifen.details", "" + item.id);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResult(Object response, String tag) {
		// 商品顶部简介
		if (topRequestTag.equals(tag)) {
			if (response != null) {
				IntegralGoodsBean topIconInfoList = (IntegralGoodsBean) response;
				// Only the first banner item supplies the image. The click listener is set for any
				// non-null response, even an empty one, and opens the details screen in its
				// top_details mode.
				if (topIconInfoList != null && topIconInfoList.size() > 0) {
					IntegralItemBean topIconInfo = topIconInfoList.get(0);
					apiClient.displayImage(goodsTopIcon, ServerConfig.HOST + ":8083" + topIconInfo.image);
				}
				goodsTopIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IntegralActivity.this, IntegralDetailsActivity.class);
						intent.putExtra("jifen.details", "top_details");
						startActivity(intent);
					}
				});
			}
			dismissProgressDialog();
			swipeRefresh.setRefreshing(false);
			// Message 0 starts the list request, so the grid loads, and reloads on pull-down
			// refresh, only after a banner result.
			handler.sendEmptyMessage(0);
		}
		//积分商品列表
		if (integralRequestTag.equals(tag)) {
			if (response != null) {
				// A fresh list replaces the data and gets a new adapter, dropping any pages added
				// by load more.
				goodsList = (IntegralGoodsBean) response;
				goodsAdapter = new GoodsAdapter(goodsList);
				goodsGrid.setAdapter(goodsAdapter);
			}
			pageNumber = 2;
			swipeRefresh.setRefreshing(false);
		}
		//更多商品
		if (moreRequestTag.equals(tag)) {
			if (response != null) {
				IntegralGoodsBean moreList = (IntegralGoodsBean) response;
				// An empty or missing page leaves pageNumber unchanged, so the next load more asks
				// for the same page again.
				if (moreList != null && moreList.size() > 0) {
					goodsList.addAll(moreList);
					goodsAdapter.notifyDataSetChanged();
					pageNumber++;
				}
			}
			swipeRefresh.setLoading(false);
		}
	}

	@Override
	public void onFailure(String tag) {
		// 请求失败处理
		CommonUtils.showToast(this, "请求错误");
		dismissProgressDialog();
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setLoading(false);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		httpHandler = apiClient.getIntegralGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=jifen&page=" + pageNumber, moreRequestTag, this);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		httpHandler = apiClient.getIntegralGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=daxiang&id=3", topRequestTag, this);
	}

	// 消息处理
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 积分商品列表
				httpHandler = apiClient.getIntegralGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=jifen&page=", integralRequestTag, IntegralActivity.this);
			}
		};
	};
	
	class ItemHolder {
		ImageView icon;
		TextView name;
		TextView number;
	}
	
	class GoodsAdapter extends ListAdapter<IntegralItemBean> {
		
		public GoodsAdapter(ArrayList<IntegralItemBean> datas) {
			super(datas);
		}
		
		@Override
		public View createItemView(int position, View convertView) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = View.inflate(IntegralActivity.this, R.layout.integral_list_item, null);
				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.integral_icon);
				holder.name = (TextView) convertView.findViewById(R.id.integral_name);
				holder.number = (TextView) convertView.findViewById(R.id.integral_number);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			// Reads the outer goodsList, not the constructor's list. They are the same object
			// because a new adapter is built whenever goodsList is replaced.
			IntegralItemBean item = goodsList.get(position);
			if (!TextUtils.isEmpty(item.name)) {
				holder.name.setText(item.name);
			}
			if (!TextUtils.isEmpty(item.jifen)) {
				holder.number.setText(item.jifen + "积分");
			}
			apiClient.displayImage(holder.icon, ServerConfig.HOST + ":8083" + item.image);
			return convertView;
		}
	}
	
}
