/*
 * Lists the current member's points records, ten per page, with pull-up paging. loadRecords builds
 * each request from the saved member number and pageNumber, then sends it under the tag it is
 * given. onCreate passes requestTag for the first page and onLoadMore passes moreRequestTag.
 * onResult sets up records and RecordAdapter from the first result and appends later pages to the
 * same list. pageNumber tracks which page comes next.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.JifenListInfo;
import com.drarivel.books.entity.gson.JifenListInfo.RowsBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 积分明细
 */
public class JiFenDetails extends BaseActivity implements SwipeRefreshLayout.OnLoadListener {
	private ImageView backImage;//标题栏返回
	private TextView titleView;//标题栏文本
	private TextView emptyView;
	private MyListView listView;
	/**
	 * Page to request next. It is 1 for the first load and set to 2 after a first page with rows.
	 * Each non-empty load-more page raises it by one, so page 2 arriving makes it 3.
	 */
	private int pageNumber = 1;//刷新参数
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * The list RecordAdapter reads by position. Load more appends here and then notifies the
	 * adapter.
	 */
	private ArrayList<RowsBean> records;
	private RecordAdapter recordAdapter;
	private String requestTag = "ji_fen_info";
	private String moreRequestTag = "more_ji_fen_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_details);
		initTitleBar();
		initRefresh();
		loadRecords(requestTag);
		if (NetworkUtils.isNetworkAvailable(this)) {
			showProgressDialog("");
		}
	}

	// 初始化标题
	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.back_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("积分明细");
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initRefresh() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		//设置上下拉刷新模式
		swipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		//设置内容小于屏幕高度时是否有刷新功能
		swipeRefresh.setLoadNoFull(false);
		//设置上拉加载更多监听器
		swipeRefresh.setOnLoadListener(this);
		listView = (MyListView) findViewById(R.id.card_listview);
		emptyView = (TextView) findViewById(R.id.text_empty);
	}

	private void loadRecords(String tag) {
		// An empty member number is sent when none has been saved. The page size is fixed at 10,
		// and the page is read from pageNumber at call time.
		PreferenceStore preferenceStore = new PreferenceStore(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberNo", preferenceStore.getString("key.account.mumber.number", ""));
		params.addBodyParameter("rows", "10");
		params.addBodyParameter("page", pageNumber + "");
		apiClient.queryPoints(params, tag, this);
	}

	@Override
	public void onResult(Object response, String tag) {
		if (requestTag.equals(tag)) {
			if (response != null) {
				JifenListInfo info = (JifenListInfo) response;
				if (info.success) {
					// info.rows must be an ArrayList at run time, or this cast throws
					// ClassCastException.
					this.records = (ArrayList<RowsBean>) info.rows;
					if (this.records != null && this.records.size() > 0) {
						recordAdapter = new RecordAdapter(this.records);
						listView.setAdapter(recordAdapter);
						pageNumber = 2;
					} else {
						// A successful reply with no rows shows the empty text, and pageNumber
						// stays at 1.
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				// The server message is toasted for any non-null reply, successful or not.
				CommonUtils.showToast(this, info.message);
			}
			dismissProgressDialog();
		}
		if (moreRequestTag.equals(tag)) {
			if (response != null) {
				JifenListInfo moreData = (JifenListInfo) response;
				if (moreData.success) {
					ArrayList<RowsBean> moreRecordData = (ArrayList<RowsBean>) moreData.rows;
					if (moreRecordData != null && moreRecordData.size() > 0) {
						records.addAll(moreRecordData);
						recordAdapter.notifyDataSetChanged();
						pageNumber = pageNumber + 1;
					} else {
						// An empty page stops loading with a last-page toast. Returning here skips
						// the server-message toast, and pageNumber is not raised, so a later pull
						// asks for the same page.
						swipeRefresh.setLoading(false);
						CommonUtils.showToast(this, "最后一页");
						return;
					}
				}
				CommonUtils.showToast(this, moreData.message);
			}
			swipeRefresh.setLoading(false);
		}

	}

	@Override
	public void onFailure(String tag) {
		// A failed first load or load-more ends the loading indicator and says so.
		if (requestTag.equals(tag) || moreRequestTag.equals(tag)) {
			CommonUtils.showToast(this, "请求失败");
			swipeRefresh.setLoading(false);
			dismissProgressDialog();
		}
	}

	@Override
	public void onLoadMore() {
		loadRecords(moreRequestTag);
	}

	class RecordAdapter extends ListAdapter<RowsBean> {
		public RecordAdapter(ArrayList<RowsBean> datas) {
			super(datas);
		}

		@Override
		public View createItemView(int position, View convertView) {
			RecordHolder holder;
			if (convertView == null) {
				convertView = View.inflate(JiFenDetails.this, R.layout.ji_fen_detail_item, null);
				holder = new RecordHolder();
				convertView.setTag(holder);
				holder.type = (TextView) convertView.findViewById(R.id.ji_fen_type);
				holder.time = (TextView) convertView.findViewById(R.id.ji_fen_time);
				holder.number = (TextView) convertView.findViewById(R.id.ji_fen_number);
			} else {
				holder = (RecordHolder) convertView.getTag();
			}
			// Each field falls back to an empty string, so a recycled row does not keep text from
			// an earlier record.
			RowsBean item = records.get(position);
			if (!TextUtils.isEmpty(item.name)) {
				holder.type.setText(item.name);
			} else {
				holder.type.setText("");
			}
			if (!TextUtils.isEmpty(item.time)) {
				holder.time.setText(item.time);
			} else {
				holder.time.setText("");
			}
			if (!TextUtils.isEmpty(item.number)) {
				holder.number.setText(item.number);
			} else {
				holder.number.setText("");
			}
			return convertView;
		}
	}

	class RecordHolder {
		TextView type;
		TextView time;
		TextView number;
	}
}
