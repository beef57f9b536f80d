/*
 * Shows the bookstore goods screen: a left drawer of categories, a banner image for one goods
 * item, and a paged grid of goods, each opening GoodsDetailsActivity. Loading runs as a chain.
 * onCreate asks for the sidebar; its result posts a message that makes messageHandler request the
 * banner goods; the banner result posts another message that requests the full list. Every reply
 * comes back through onResult or onFailure, keyed by the tag strings. Drawer clicks,
 * pull-to-refresh and load-more all share the grid, pageIndex, isCategoryFilter and categoryId.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.GoodsBean;
import com.drarivel.books.entity.gson.GoodsLeftSidebar;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.NoScroGridView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

public class GoodsActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener,
																												   SwipeRefreshLayout.OnRefreshListener {

	//返回
	private ImageView backImage;
	//标题
	private TextView titleView;
	//下拉刷新、上拉加载的layout
	private SwipeRefreshLayout refreshLayout;
	//侧滑菜单滑动控件
	private DrawerLayout drawerLayout;
	//左侧菜单Listview
	private MyListView leftListView;
	//左侧菜单栏的信息
	private GoodsLeftSidebar leftSidebar;
	//左侧菜单全部商品按钮
	private TextView leftAllTitle;
	//左侧菜单的显示与隐藏按钮
	private ImageView menuButton;
	//归属页面布局滑动scrollview
	private ScrollView scrollView;
	//商品信息列表
	private NoScroGridView gridView;
	//商品信息的列表适配器
	private GoodsAdapter adapter;
	//商品信息的数据
	private GoodsBean goodsList = new GoodsBean();
	//顶部的商品
	private ImageView topIcon;
	/**
	 * Set from the first element of the banner reply; stays null when that reply is null or empty.
	 */
	private GoodsBean.GoodsItemBean topGoods;
	//获取商品列表的tag
	private String goodsInfoTag = "goods_info";
	//加载更多时的tag
	private String goodsInfoMoreTag = "goods_info_more";
	//获取顶部商品信息的tag
	private String goodsTopInfoTag = "goods_top_info";
	//获取左侧栏商品信息的tag
	private String leftRequestTag = "left_request_id";
	//加载更多时必要的页数
	private int pageIndex = 2;
	//是否分类筛选的标志位
	private boolean isCategoryFilter = false;
	//当前筛选的分类id
	private int categoryId = -1;
	
	/**
	 * The two codes are posted only from onResult, so each stage of the start-up chain begins
	 * after the previous reply has arrived, empty or not. A failed stage posts nothing, and the
	 * chain stops there.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//“2149”：顶部商品请求完成后，请求商品列表
			if (msg.what == 2149) {
				// This first request leaves the page value blank; load-more for this list then
				// continues from pageIndex, which starts at 2.
				httpHandler = apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangpin&page=", goodsInfoTag, GoodsActivity.this);
			}
			//“5164”：左侧商品分类请求完成后，请求顶部商品
			if (msg.what == 5164) {
				apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shang", goodsTopInfoTag, GoodsActivity.this);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		
		initTitleBar();
		initViews();
		// Starts the chain; the banner and list requests follow from onResult, not from here.
		apiClient.getGoodsSidebar(leftRequestTag, this);
		// The sidebar and banner replies leave this dialog open. It closes when the goods list
		// arrives or when any of the three start-up requests fails.
		if (NetworkUtils.isNetworkAvailable(this)) {//检查网络状态
			showProgressDialog("");
		}
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("书店商品");
		backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		// BOTH turns on pull-down (onRefresh) and pull-up (onLoadMore); this activity is
		// registered as both listeners just below.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		refreshLayout.setLoadNoFull(true);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		leftListView = (MyListView) findViewById(R.id.goods_left_listview);
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This list gets an adapter only after a non-empty sidebar reply, so position
				// indexes a loaded leftSidebar. The reply is tagged goodsInfoTag, so it replaces
				// the grid and resets pageIndex to 2.
				drawerLayout.closeDrawer(Gravity.LEFT);
				isCategoryFilter = true;
				//通过商品分类id，获取该分类的商品
				GoodsLeftSidebar.LeftBean menu = leftSidebar.get(position);
				categoryId = menu.id;
				apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangfl&fl="+categoryId+"&page=1", goodsInfoTag, GoodsActivity.this);
				if (NetworkUtils.isNetworkAvailable(GoodsActivity.this)) {//检查网络状态
					showProgressDialog("");
				}
			}
		});
		leftAllTitle = (TextView) findViewById(R.id.left_all_title);
		leftAllTitle.setOnClickListener(new OnClickListener() {//商品分类－全部

			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(Gravity.LEFT);
				// Clearing the flag sends later onLoadMore and onRefresh calls back to the
				// unfiltered list.
				isCategoryFilter = false;
				//获取全部的商品信息
				httpHandler = apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangpin&page=", goodsInfoTag, GoodsActivity.this);
				if (NetworkUtils.isNetworkAvailable(GoodsActivity.this)) {//检查网络状态
					showProgressDialog("");
				}
			}

		});
		menuButton = (ImageView) findViewById(R.id.iv_left_menu);
		menuButton.setOnClickListener(new OnClickListener() {//侧滑菜单的显示按钮点击事件

			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
			
		});
		scrollView = (ScrollView) findViewById(R.id.goods_scroll);
		scrollView.smoothScrollTo(0, 0);
		gridView = (NoScroGridView) findViewById(R.id.gv_goods);
		// goodsList starts as an empty GoodsBean, so the grid stays empty until the first list
		// reply.
		adapter = new GoodsAdapter(goodsList);
		gridView.setAdapter(adapter);
		//顶部的商品显示区域
		topIcon = (ImageView) findViewById(R.id.goods_top_icon);
		topIcon.setScaleType(ScaleType.FIT_XY);
		topIcon.setOnClickListener(new OnClickListener() {//点击顶部进入商品详情页面

			@Override
			public void onClick(View v) {
				Intent topIntent = new Intent(GoodsActivity.this, 
						GoodsDetailsActivity.class);
				// No id is sent for the banner; the details screen chooses its own request when
				// is_top is true.
				topIntent.putExtra("is_top", true);
				startActivity(topIntent);
			}
			
		});
		//商品列表子项点击事件
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GoodsActivity.this, 
						GoodsDetailsActivity.class);
				intent.putExtra("is_top", false);
				//设置跳转到商品详情时传递商品详情id
				if (goodsList != null && goodsList.size()>position) {
					intent.putExtra("details_id", ""+goodsList.get(position).id);
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResult(Object result, String tag) {
		// Each branch matches one request tag; a tag that matches none is ignored.
		if (goodsInfoTag.equals(tag)) {
			if (result != null) {
				// Each result, empty or not, gets its own adapter, so the grid shows goodsList.
				goodsList = (GoodsBean) result;
				adapter = new GoodsAdapter(goodsList);
				gridView.setAdapter(adapter);
			}else {
				// A null result clears the list on screen.
				if (goodsList != null && adapter != null) {
					goodsList.clear();
					adapter.notifyDataSetChanged();
				}
			}
			// Every first-page load resets pageIndex to 2, so the next pull-up asks for page 2.
			// Each non-empty page then raises it by one, e.g. 2 becomes 3 once page 2 returns
			// items.
			pageIndex = 2;
			dismissProgressDialog();
			refreshLayout.setRefreshing(false);
		}
		if(goodsTopInfoTag.equals(tag)){
			if (result != null) {
				GoodsBean topBean = (GoodsBean) result;
				// Only the first item is used; its image path is appended to the host and port.
				if (topBean != null && topBean.size()>0) {
					topGoods = topBean.get(0);
					apiClient.displayImage(topIcon, ServerConfig.HOST + ":8083"+topGoods.image);
				}
			}
			// Posted whether or not the banner loaded, so the goods list is still requested after
			// a null or empty banner reply.
			messageHandler.sendEmptyMessage(2149);
		}
		if (goodsInfoMoreTag.equals(tag)) {
			if (result != null) {
				GoodsBean moreBean = (GoodsBean) result;
				// An empty page leaves pageIndex unchanged, so the next pull-up asks for the same
				// page again.
				if (moreBean != null && moreBean.size()>0) {
					goodsList.addAll(moreBean);
					adapter.notifyDataSetChanged();
					pageIndex++;
				}
			}
			refreshLayout.setLoading(false);
		}
		
		if (leftRequestTag.equals(tag)) {
			if (result != null) {
				leftSidebar = (GoodsLeftSidebar) result;
				// With an empty list the drawer gets no adapter, so no item click can reach
				// leftSidebar before it holds entries.
				if (leftSidebar != null && leftSidebar.size()>0) {
					LeftAdapter leftAdapter = new LeftAdapter(leftSidebar);
					leftListView.setAdapter(leftAdapter);
				}
			}
			// Posted even for a null or empty sidebar, so the banner request still follows.
			messageHandler.sendEmptyMessage(5164);
		}
	}

	@Override
	public void onFailure(String tag) {
		// A failed load-more shows no toast. Any failure stops the pull spinners.
		if (leftRequestTag.equals(tag) || goodsTopInfoTag.equals(tag) || goodsInfoTag.equals(tag)) {
			CommonUtils.showToast(GoodsActivity.this, "请求错误");
			dismissProgressDialog();
		}
		refreshLayout.setRefreshing(false);
		refreshLayout.setLoading(false);
	}

	@Override
	public void onLoadMore() {
		// Uses the categoryId saved by the drawer click. Both branches tag the reply
		// goodsInfoMoreTag, so onResult appends to the grid instead of replacing it.
		if (isCategoryFilter) {//加载分类筛选的商品列表
			apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangfl&fl="+categoryId+"&page="+pageIndex, goodsInfoMoreTag, this);
		}else {//加载全部商品
			httpHandler = apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangpin&page="+pageIndex, goodsInfoMoreTag, this);
		}
	}

	@Override
	public void onRefresh() {//下拉刷新商品列表
		// A refresh keeps an active category filter, as load-more does.
		httpHandler = apiClient.getGoods(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=" + (isCategoryFilter ? "shangfl&fl=" + categoryId + "&page=1" : "shangpin&page="), goodsInfoTag, this);
	}
	
	//左侧商品分类的ListView适配器
	class LeftItemHolder{
		TextView titleView;
	}
	
	class LeftAdapter extends ListAdapter<GoodsLeftSidebar.LeftBean>{

		public LeftAdapter(ArrayList<GoodsLeftSidebar.LeftBean> list) {
			super(list);
		}

		@Override
		public View createItemView(int position, View view) {
			// A row is inflated only when there is no view to reuse. Its holder is stored in the
			// view tag, so recycled rows skip findViewById.
			LeftItemHolder holder;
			if (view == null) {
				view = View.inflate(GoodsActivity.this, R.layout.hd_left_list_item, null);
				holder = new LeftItemHolder();
				view.setTag(holder);
				holder.titleView = (TextView) view.findViewById(R.id.left_title);
			}else {
				holder = (LeftItemHolder) view.getTag();
			}
			// Reads the activity's leftSidebar field by position, so that field must still hold
			// the list this adapter was built with. A blank name leaves the recycled row's old
			// text.
			GoodsLeftSidebar.LeftBean item = leftSidebar.get(position);
			if (!TextUtils.isEmpty(item.name)) {
				holder.titleView.setText(item.name);
			}
			return view;
		}
		
	}
	
	//商品信息的列表适配器
	class GoodsItemHolder{
		ImageView icon;
		TextView nameView;
		TextView priceView;
		TextView gprsButton;
	}
	
	class GoodsAdapter extends ListAdapter<GoodsBean.GoodsItemBean>{
		
		public GoodsAdapter(
				ArrayList<com.drarivel.books.entity.gson.GoodsBean.GoodsItemBean> list) {
			super(list);
		}

		@Override
		public View createItemView(int position, View view) {
			GoodsItemHolder holder;
			if (view == null) {
				view = View.inflate(GoodsActivity.this, R.layout.goods_list_item, null);
				holder = new GoodsItemHolder();
				view.setTag(holder);
				holder.icon = (ImageView) view.findViewById(R.id.goods_info_icon);
				holder.nameView = (TextView) view.findViewById(R.id.goods_info_name);
				holder.priceView = (TextView) view.findViewById(R.id.goods_info_price);
				holder.gprsButton = (TextView) view.findViewById(R.id.goods_info_gprs);
			}else {
				holder = (GoodsItemHolder) view.getTag();
			}
			// Reads the goodsList field by position, like the drawer adapter. A blank name leaves
			// whatever text the recycled row showed before.
			final GoodsBean.GoodsItemBean item = goodsList.get(position);
			if (!TextUtils.isEmpty(item.name)) {
				holder.nameView.setText(item.name);
			}
			// A number always becomes a non-empty string, so every item gets a price line,
			// including a price of 0.
			if (!TextUtils.isEmpty(String.valueOf(item.jiage))) {
				holder.priceView.setText("价格:"+item.jiage+"￥");
			}
			apiClient.displayImage(holder.icon, ServerConfig.HOST + ":8083"+item.image);
			// A new listener is set on each bind, so a recycled row opens the ranging screen with
			// the adds of the item it now shows.
			holder.gprsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startRangingActivity(item.adds);
				}
			});
			return view;
		}
		
	}
}
