/*
 * refreshData asks for page 1 under recommendKey and onLoadMore asks for the next page under
 * loadMoreKey, both through the hosting BooksActivity's apiClient with this fragment as listener.
 * onResult replaces the list and resets page on a first-page reply, and appends on a load-more
 * reply. onFailure shows a toast and clears the loading state and the progress dialog. The
 * activity field is set only in refreshData, so onLoadMore and the callbacks rely on it having run
 * first.
 */
package com.drarivel.books.ui.fragment;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.entity.gson.BooksMonthRanking;
import com.drarivel.books.ui.activity.BooksActivity;
import com.drarivel.books.ui.activity.BooksDetailsActivity;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Recommendation list that only loads more at the bottom (no pull-to-refresh); first page in
 * refreshData, further pages from loadMore.
 */
public class BooksRecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResultListener,
		SwipeRefreshLayout.OnLoadListener {

	private View rootView;
	private MyListView listView;
	private BooksMonthRanking rankingData;
	private RecommendAdapter adapter;
	private BooksActivity activity;
	private SwipeRefreshLayout refreshLayout;

	private String recommendKey = "books_recommend";
	private String loadMoreKey = "load_more";

	/**
	 * Starts at 2 because refreshData fetches page 1; it only rises when a load-more returns at least
	 * one item, and is reset by every first-page result.
	 */
	private int page = 2;

	/**
	 * The fragment has no activity yet at construction; refreshData reads getActivity again and
	 * sets context from it.
	 */
	public BooksRecommendFragment() {
		context = getActivity();
	}

	@Override
	protected View createContentView() {
		rootView = CommonUtils.inflateView(R.layout.books_recommend_fragment);
		initViews();
		return rootView;
	}

	private void initViews() {
		listView = (MyListView) rootView.findViewById(R.id.book_ranking_listview);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		// PULL_FROM_END enables only loading at the list's end, which is why no OnRefreshListener
		// is set.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		refreshLayout.setLoadNoFull(true);
		refreshLayout.setOnLoadListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void refreshData() {
		context = getActivity();
		refreshLayout.setLoading(false);
		// The host must be a BooksActivity, or this cast throws ClassCastException.
		activity = (BooksActivity) context;
		activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=3&page=1", recommendKey, this);
		// The dialog is shown only when getRanking returned a handle; onResult and onFailure
		// dismiss it.
		if (activity.httpHandler != null) {
			activity.showProgressDialog("");
		}
	}

	@Override
	public void onLoadMore() {
		// After a first page, page is 2; a non-empty reply raises it to 3, while an empty or
		// failed one leaves it, so the next pull asks for the same page again.
		activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=3&page=" + page, loadMoreKey, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, BooksDetailsActivity.class);
		// This list has no header, so position indexes rankingData directly; with no data the
		// details screen opens without a book_id.
		if (rankingData != null && rankingData.size() > 0) {
			intent.putExtra("book_id", rankingData.get(position).code);
		}
		startActivity(intent);
	}

	@Override
	public void onResult(Object data, String key) {
		if (recommendKey.equals(key)) {
			if (data != null) {
				rankingData = (BooksMonthRanking) data;
				if (rankingData != null) {
					adapter = new RecommendAdapter(rankingData);
					listView.setAdapter(adapter);
				}
				// page is reset only when the reply carries data, and the dialog is dismissed
				// either way.
				page = 2;
			}
			activity.dismissProgressDialog();
		}

		if (loadMoreKey.equals(key)) {
			if (data != null) {
				BooksMonthRanking dataList = (BooksMonthRanking) data;
				// With no first page shown (it failed or was empty) there is no list to append to.
				if (dataList != null && dataList.size() > 0 && adapter != null) {
					page++;
					// Appends into the list the adapter holds.
					rankingData.addAll(dataList);
					adapter.notifyDataSetChanged();
				}
			}
			refreshLayout.setLoading(false);
		}
	}

	@Override
	public void onFailure(String key) {
		if (recommendKey.equals(key) || loadMoreKey.equals(key)) {
			// First-page and load-more failures show the same toast, and the shown list is left as
			// it was.
			CommonUtils.showToast(context, "请求失败");
			refreshLayout.setLoading(false);
			activity.dismissProgressDialog();
		}
	}

	class RecommendAdapter extends ListAdapter<BooksMonthRanking.BookBean> {

		public RecommendAdapter(ArrayList<BooksMonthRanking.BookBean> list) {
			super(list);
		}

		@Override
		public View createItemView(int position, View convertView) {
			RecommendViewHolder holder;
			if (convertView == null) {
				convertView = CommonUtils.inflateView(R.layout.books_recommend_list_item_list);
				holder = new RecommendViewHolder();
				convertView.setTag(holder);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_recommend_list_item);
				holder.name = (TextView) convertView.findViewById(R.id.tv_books_recommend_list_name);
				holder.author = (TextView) convertView.findViewById(R.id.tv_books_recommend_list_author);
				holder.gprs = (TextView) convertView.findViewById(R.id.tv_books_recommend_list_gprs);
			} else {
				holder = (RecommendViewHolder) convertView.getTag();
			}
			// Rows come from the fragment's rankingData, which is the same object the adapter was
			// built from in onResult.
			final BooksMonthRanking.BookBean book = rankingData.get(position);
			if (!TextUtils.isEmpty(book.name)) {
				holder.name.setText("书名：" + book.name);
			}
			if (!TextUtils.isEmpty(book.author)) {
				holder.author.setText("作者：" + book.author);
			}
			holder.gprs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startRangingActivity(book.adds);
				}
			});
			if (!TextUtils.isEmpty(book.image)) {
				activity.apiClient.displayImage(holder.icon, ServerConfig.HOST + ":8083" + book.image);
				// The listener is set again on every bind of a row with an image; with these
				// flags, loading pauses during a fling but not during a slow scroll.
				listView.setOnScrollListener(new PauseOnScrollListener(activity.apiClient.getBitmapUtils(), false, true));
			}
			return convertView;
		}
	}

	/**
	 * Cached on each row view through setTag, so the lookups run only when a row is inflated.
	 */
	class RecommendViewHolder {
		ImageView icon;
		TextView name;
		TextView author;
		TextView gprs;
	}

}
