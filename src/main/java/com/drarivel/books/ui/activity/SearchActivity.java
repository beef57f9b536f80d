/*
 * Searches books by keyword or by a scanned code and shows the results in a list that pages in
 * more items on pull-up. A saomiaoid extra triggers a code lookup at start, and the search button
 * resets pageIndex to 1 and searches the typed keyword. onResult sorts replies by tag: a first
 * page or a scan reply replaces the adapter, and a load-more reply appends to rankingResult and
 * advances pageIndex. onLoadMore reuses the last keyword and the current pageIndex.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.BooksMonthRanking;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 书籍搜索页面
 */
public class SearchActivity extends BaseActivity implements
		SwipeRefreshLayout.OnLoadListener {
	private BooksRankingAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	private AutoCompleteTextView searchInput;       ///<搜索框
	private TextView searchButton;				///<搜索按钮
	private MyListView resultList;			///<搜索结果页面
	private String searchRequestTag = "search_requestID"; ///<请求搜索图书id
	private String scanRequestTag = "sao_miao_id";        ///<扫描图书进入id
	private BooksMonthRanking rankingResult;			///<搜索结果
	private String keyword;
	private ImageView backImage;

	/**
	 * Next page to request. It is 1 for a new search, becomes 2 once the first page returns
	 * results, and goes up by one after each non-empty extra page.
	 */
	private int pageIndex = 1;
	private String moreRequestTag = "more_search_requestID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		bindSearchWatcher();
		String saomiaoId = getIntent().getStringExtra("saomiaoid");
		if (!TextUtils.isEmpty(saomiaoId)) {
			apiClient.getBooksByCode(saomiaoId, scanRequestTag, this);
			if (NetworkUtils.isNetworkAvailable(this)) {
				showProgressDialog("");
			}
		}
	}

	private void initViews() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		// Pulling from the end of the list triggers onLoadMore.
		swipeRefresh.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
		swipeRefresh.setLoadNoFull(false);
		swipeRefresh.setOnLoadListener(this);
		backImage = (ImageView) findViewById(R.id.back_image);
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchInput = (AutoCompleteTextView) findViewById(R.id.autotv_searchresult);
		resultList = (MyListView) findViewById(R.id.search_listview);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = 1;
				doSearch();
			}
		});
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change, including the start of a drag, hides the keyboard.
				hideKeyboard();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						SearchBooksDetailsActivity.class);
				BooksMonthRanking.BookBean book = adapter
						.getItem(position);
				// Passes the book's code, not its list position, to the details screen.
				intent.putExtra("book_id", book.code);
				startActivity(intent);
			}
		});
	}

	private void doSearch() { ///<搜索
		keyword = searchInput.getText().toString();
		// An empty keyword only shows a toast; no request is sent and pageIndex keeps the value
		// the caller set.
		if (TextUtils.isEmpty(keyword)) {
			CommonUtils.showToast(this, "请输入要搜索的内容");
		} else {
			apiClient.searchBooks(keyword, pageIndex, searchRequestTag, this);
			if (NetworkUtils.isNetworkAvailable(this)) {
				showProgressDialog("");
			}
		}
	}

	private void bindSearchWatcher() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Clearing the field hides the results but keeps the adapter and pageIndex. Typing
				// again does not show the list until a new reply arrives.
				if (TextUtils.isEmpty(s) && resultList != null) {
					resultList.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		searchInput.addTextChangedListener(watcher);
	}

	// 列表滚动时关闭键盘
	private void hideKeyboard() {
		// peekDecorView returns null before the window's decor view exists, and the keyboard call
		// is skipped then.
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			im.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
    /*列表项的视图*/
	class BookViewHolder {
		TextView nameView; ///<名字
		ImageView icon; ///<图标
		TextView authorView; ///<作者
		TextView describeView; ///<简述
		TextView gprsView; ///<扫描位置
	}
    /*搜索结果列表适配器*/
	class BooksRankingAdapter extends ListAdapter<BooksMonthRanking.BookBean> {
		public BooksRankingAdapter(ArrayList<BooksMonthRanking.BookBean> list) {
			super(list);
		}

		@Override
		public View createItemView(int position, View convertView) {
			BookViewHolder holder;

			// A new row looks up its child views once and stores them in its tag; a recycled row
			// takes them back from the tag.
			if (convertView == null) {
				convertView = CommonUtils.inflateView(R.layout.books_ranking_list_item);
				holder = new BookViewHolder();
				convertView.setTag(holder);
				holder.icon = (ImageView) convertView.findViewById(R.id.books_ranking_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_books_name);
				holder.authorView = (TextView) convertView.findViewById(R.id.tv_books_author);
				holder.describeView = (TextView) convertView.findViewById(R.id.tv_books_describle);
				holder.gprsView = (TextView) convertView.findViewById(R.id.tv_books_gprs);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}

			final BooksMonthRanking.BookBean book = getItem(position);
			// Each field is set only when non-empty, so an empty value leaves whatever text a
			// recycled row already shows.
			if (!TextUtils.isEmpty(book.name)) {
				holder.nameView.setText(book.name);
			}
			if (!TextUtils.isEmpty(book.zuozhe)) {
				holder.authorView.setText("作者：" + book.zuozhe);
			}
			if (!TextUtils.isEmpty(book.miaoshu)) {
				holder.describeView.setText(book.miaoshu);
			}
			// The image path is appended to the host and port 8083. For example, an image of
			// "/img/a.jpg" becomes HOST + ":8083/img/a.jpg".
			String imageUrl = ServerConfig.HOST + ":8083" + book.image;
			apiClient.displayImage(holder.icon, imageUrl);
			// A new listener is set on each bind, so the location link always refers to this row's
			// book.
			holder.gprsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRangingActivity(book.adds);
				}
			});
			return convertView;
		}
	}
     /*网络数据返回*/
	@Override
	public void onResult(Object result, String tag) {
		// A scan reply becomes rankingResult, the list that loading more appends to; it does not
		// set pageIndex or the keyword.
		if (scanRequestTag.equals(tag)) {
			// A null scan reply shows a toast and hides the list. An empty reply changes nothing
			// apart from dismissing the dialog.
			if (result != null) {
				BooksMonthRanking scanResult = (BooksMonthRanking) result;
				if (scanResult != null && scanResult.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					rankingResult = scanResult;
					adapter = new BooksRankingAdapter(scanResult);
					resultList.setAdapter(adapter);
				}
			} else {
				resultList.setVisibility(View.INVISIBLE);
				CommonUtils.showToast(this, "没有查到相关的信息");
			}
			dismissProgressDialog();
		}

		if (searchRequestTag.equals(tag)) {
			if (result != null) {
				rankingResult = (BooksMonthRanking) result;
				if (rankingResult != null && rankingResult.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					adapter = new BooksRankingAdapter(rankingResult);
					resultList.setAdapter(adapter);
					// The next load-more asks for page 2.
					pageIndex = 2;
				} else {
					resultList.setVisibility(View.INVISIBLE);
					CommonUtils.showToast(this, "没有查到相关的信息");
				}
			} else {
				resultList.setVisibility(View.INVISIBLE);
				CommonUtils.showToast(this, "没有查到相关的信息");
			}
			dismissProgressDialog();
		}
		if (moreRequestTag.equals(tag)) {
			if (result != null) {
				BooksMonthRanking booksMonthRanking = (BooksMonthRanking) result;
				if (booksMonthRanking != null && booksMonthRanking.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					// Appends to rankingResult, the list given to the current adapter, then
					// notifies the adapter so it redraws.
					rankingResult.addAll(booksMonthRanking);
					adapter.notifyDataSetChanged();
					pageIndex++;
				}
			}
			// Loading ends for every load-more reply, even an empty one. An empty reply leaves
			// pageIndex unchanged, so the next pull asks for the same page again.
			swipeRefresh.setLoading(false);
		}

	}

	@Override
	public void onLoadMore() {
		// No progress dialog is shown here; the swipe layout's loading state shows progress until
		// onResult or onFailure clears it.
		apiClient.searchBooks(keyword, pageIndex, moreRequestTag, this);

	}

	@Override
	public void onFailure(String tag) {
		if (searchRequestTag.equals(tag) || scanRequestTag.equals(tag)
				|| moreRequestTag.equals(tag)) {
			// Both progress displays are reset for any of the three tags, because the failure may
			// come from either kind of request.
			swipeRefresh.setLoading(false);
			dismissProgressDialog();
		}

	}

}
