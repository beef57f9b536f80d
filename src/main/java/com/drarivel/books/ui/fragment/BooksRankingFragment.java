/*
 * Requests go out through the hosting BooksActivity's apiClient with this fragment as listener,
 * and each handle is stored in the activity's shared httpHandler, so a newer request overwrites
 * the older handle. onResult sorts replies by key: a first-page reply rebuilds the adapter, clears
 * the first-load flags and resets the page counters. It then uses refreshHandler to ask for the
 * banner that fills the list header. A load-more reply appends to the shown list. The activity
 * field is set only in refreshData, so onLoadMore and the callbacks rely on refreshData having run
 * first, which onActivityCreated calls. onFailure only clears the indicators and the progress
 * dialog, and leaves the list as it was.
 */
package com.drarivel.books.ui.fragment;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
 * Ranking list with three tabs (overall, month, week) sharing one list view; each tab is told
 * apart by the request key passed to getRanking and echoed back to onResult or onFailure.
 */
public class BooksRankingFragment extends BaseFragment implements ResultListener, SwipeRefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Page counters start at 2 because refreshData always fetches page 1; each successful load-more
	 * raises all three together, and any first-page result resets all three to 2.
	 */
	private int rankingPage = 2;
	private int monthPage = 2;
	private int weekPage = 2;

	/**
	 * These flags decide whether refreshData shows the progress dialog; a tab switch sets its own
	 * flag and any first-page reply clears all three.
	 */
	private boolean firstLoadRanking = true;
	private boolean firstLoadMonth = true;
	private boolean firstLoadWeek = true;

	private View rootView;
	private BooksActivity activity;
	private TextView headerName;
	private TextView headerAuthor;
	private TextView headerGprs;
	private View headerView;
	private MyListView listView;
	private RadioGroup rankingTabGroup;
	private BooksMonthRanking rankingData;
	private RankingAdapter rankingAdapter;
	private SwipeRefreshLayout refreshLayout;

	private String bannerKey = "book_banner_ranking";
	private String rankingKey = "books_ranking";
	private String loadMoreRankingKey = "books_load_more_ranking";
	private String loadMoreMonthKey = "books_load_month_ranking";
	private String loadMoreWeekKey = "books_load_week_ranking";
	private String monthKey = "books_month_ranking";
	private String weekKey = "books_week_ranking";

	/**
	 * Selects which endpoint refreshData and loadMore hit; starts on the overall ranking and follows
	 * the checked tab.
	 */
	private String currentKey = rankingKey;
	private ImageView headerIcon;

	/**
	 * The fragment has no activity yet at construction; refreshData reads getActivity again and
	 * sets context from it.
	 */
	public BooksRankingFragment() {
		context = getActivity();
	}

	@Override
	protected View createContentView() {
		// initHeader must run after initViews, because initListListeners adds the header to the
		// listView that initViews looks up.
		rootView = CommonUtils.inflateView(R.layout.books_ranking_fragment);
		initViews();
		initHeader();
		return rootView;
	}

	private void initViews() {
		listView = (MyListView) rootView.findViewById(R.id.book_ranking_listview);
		rankingTabGroup = (RadioGroup) rootView.findViewById(R.id.course_radio);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		// BOTH lets a pull from the top call onRefresh and a pull at the end call onLoadMore.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		refreshLayout.setLoadNoFull(true);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		// Each button (overall, month, week) sets its key and loads that tab's first page.
		rankingTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.books_all:
					currentKey = rankingKey;
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					// A true flag makes refreshData show the progress dialog for this tab's first
					// request.
					firstLoadRanking = true;
					refreshData();
					break;
				case R.id.books_month:
					currentKey = monthKey;
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					firstLoadMonth = true;
					refreshData();
					break;
				case R.id.books_week:
					currentKey = weekKey;
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					firstLoadWeek = true;
					refreshData();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initHeader() {
		headerView = CommonUtils.inflateView(R.layout.books_ranking_list_header_list);
		headerIcon = (ImageView) headerView.findViewById(R.id.header_icon);
		headerName = (TextView) headerView.findViewById(R.id.tv_books_header_name);
		headerAuthor = (TextView) headerView.findViewById(R.id.tv_books_header_author);
		headerGprs = (TextView) headerView.findViewById(R.id.tv_books_header_gprs);
		initListListeners();
	}

	private void initListListeners() {
		// The header is added before onResult sets any adapter and takes list position 0, so the
		// book at rankingData index 2 sits at position 3.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, BooksDetailsActivity.class);
				// List rows send false; only the header icon click sends true, together with the
				// banner book's id.
				intent.putExtra("is_top_info", false);
				// 第一项是头部视图
				if (rankingData != null && rankingData.size() > 0) {
					// A tap on the header, position 0, still opens the details screen, only
					// without a book_id extra.
					if ((position - 1) >= 0) {
						intent.putExtra("book_id", rankingData.get(position - 1).code);
					}
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load waits until here because refreshData casts getActivity to BooksActivity.
		refreshData();
	}

	@Override
	public void refreshData() {
		context = getActivity();
		// The host must be a BooksActivity, or this cast throws ClassCastException.
		activity = (BooksActivity) context;
		// Clears both indicators so that a tab switch or pull-to-refresh starts the new request
		// from a clean loading state.
		refreshLayout.setRefreshing(false);
		refreshLayout.setLoading(false);
		if (currentKey.equals(rankingKey)) {
			// Each tab asks for page 1 under its own key, which onResult treats as a replacing
			// first page; the three ifs exclude each other because currentKey only ever holds one
			// of the three keys.
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=book&page=1", rankingKey, this);
			// The dialog shows only on a tab's first load and only when getRanking returned a
			// handle; a pull-to-refresh after a successful load shows none because onResult has
			// cleared the flag.
			if (firstLoadRanking && activity.httpHandler != null) {
				activity.showProgressDialog("");
			}
		}
		if (currentKey.equals(monthKey)) {
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=2&page=1", monthKey, this);
			if (firstLoadMonth && activity.httpHandler != null) {
				activity.showProgressDialog("");
			}
		}
		if (currentKey.equals(weekKey)) {
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=1&page=1", weekKey, this);
			if (firstLoadWeek && activity.httpHandler != null) {
				activity.showProgressDialog("");
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (currentKey.equals(rankingKey)) {
			// Load-more uses separate keys so onResult appends instead of replacing. Only the
			// current tab's counter is read: after a first page it is 2, a non-empty reply raises
			// it to 3, and an empty reply leaves it at 2, so the next pull asks for page 2 again.
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=book&page=" + rankingPage, loadMoreRankingKey, this);
		}
		if (currentKey.equals(monthKey)) {
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=2&page=" + monthPage, loadMoreMonthKey, this);
		}
		if (currentKey.equals(weekKey)) {
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=pai&time=1&page=" + weekPage, loadMoreWeekKey, this);
		}
	}

	@Override
	public void onRefresh() {
		// A pull from the top reloads page 1 of whichever tab is checked.
		refreshData();
	}

	// 列表加载完成后再请求头部数据
	private Handler refreshHandler = new Handler() {
		// Handler() uses the looper of the thread that constructs the fragment; the banner request
		// runs when that looper handles the message.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply comes back under bannerKey, and this request overwrites the list request's
			// handle in activity.httpHandler.
			activity.httpHandler = activity.apiClient.getRanking(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=da", bannerKey, BooksRankingFragment.this);
		}
	};

	@Override
	public void onResult(Object data, String key) {

		// 头部图片数据解析
		if (bannerKey.equals(key)) {
			if (data != null) {
				final BooksMonthRanking booksMonthRanking = (BooksMonthRanking) data;
				// The header changes only when the list has rows and the banner reply has at least
				// one book, and only the first banner book is used; otherwise the header keeps
				// what it showed before.
				if (rankingData != null && rankingData.size() > 0 && booksMonthRanking.size() > 0) {
					final BooksMonthRanking.BookBean book = booksMonthRanking.get(0);
					if (!TextUtils.isEmpty(book.name)) {
						headerName.setText(book.name);
					}
					if (!TextUtils.isEmpty(book.zuozhe)) {
						headerAuthor.setText("作者：" + book.zuozhe);
					}
					// The image path from the reply is appended to the host and port 8083, as for
					// list rows.
					activity.apiClient.displayImage(headerIcon, ServerConfig.HOST + ":8083" + book.image);
					headerIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, BooksDetailsActivity.class);
							// The header book is identified by its id turned into a string, while
							// list rows pass their code.
							intent.putExtra("book_id", "" + book.id);
							intent.putExtra("is_top_info", true);
							startActivity(intent);
						}
					});
					headerGprs.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.startRangingActivity(book.adds);
						}
					});
				}
			}
		}

		// 排行榜数据
		if (rankingKey.equals(key) || monthKey.equals(key) || weekKey.equals(key)) {
			if (data != null) {
				// Every result, an empty one too, gets its own adapter, so the rows always come from
				// the list the adapter counts.
				rankingData = (BooksMonthRanking) data;
				if (rankingData != null) {
					rankingAdapter = new RankingAdapter(rankingData);
					listView.setAdapter(rankingAdapter);
				}
			}
			// All three flags are cleared whichever tab replied, and a tab switch sets its own
			// flag again.
			if (firstLoadRanking) {
				firstLoadRanking = false;
			}
			if (firstLoadMonth) {
				firstLoadMonth = false;
			}
			if (firstLoadWeek) {
				firstLoadWeek = false;
			}
			// The counters are reset even when data is null.
			rankingPage = 2;
			monthPage = 2;
			weekPage = 2;
			activity.dismissProgressDialog();
			refreshLayout.setRefreshing(false);
			// Every first-page reply, pull-to-refresh included, is followed by a fresh banner
			// request.
			refreshHandler.sendEmptyMessage(0);
		}

		// 加载更多数据
		if (loadMoreRankingKey.equals(key) || loadMoreMonthKey.equals(key) || loadMoreWeekKey.equals(key)) {
			if (data != null) {
				BooksMonthRanking dataList = (BooksMonthRanking) data;
				// With no first page shown (it failed or was empty) there is no list to append to.
				if (dataList != null && dataList.size() > 0 && rankingAdapter != null) {
					// Appends into the list the adapter was built on, so notifyDataSetChanged is
					// enough.
					rankingData.addAll(dataList);
					rankingAdapter.notifyDataSetChanged();
					// All three counters move together, but onLoadMore reads only the one for
					// currentKey, and a tab switch resets them through its first-page reply.
					rankingPage++;
					monthPage++;
					weekPage++;
				}
			}
			refreshLayout.setLoading(false);
		}
	}

	@Override
	public void onFailure(String key) {
		// All seven keys get the same handling and no message is shown. The first-load flag stays
		// set after a failed first page, so the next refresh shows the dialog again.
		if (bannerKey.equals(key) || rankingKey.equals(key) || monthKey.equals(key) || weekKey.equals(key) || loadMoreRankingKey.equals(key) || loadMoreMonthKey.equals(key)
				|| loadMoreWeekKey.equals(key)) {
			refreshLayout.setLoading(false);
			refreshLayout.setRefreshing(false);
			activity.dismissProgressDialog();
		}
	}

	/**
	 * createItemView reads rows from the fragment's rankingData rather than the list passed in;
	 * they are the same object because onResult builds each adapter from rankingData.
	 */
	class RankingAdapter extends ListAdapter<BooksMonthRanking.BookBean> {

		public RankingAdapter(ArrayList<BooksMonthRanking.BookBean> list) {
			super(list);
		}

		@Override
		public View createItemView(final int position, View convertView) {
			RankingViewHolder holder;
			if (convertView == null) {
				convertView = CommonUtils.inflateView(R.layout.books_ranking_list_item);
				holder = new RankingViewHolder();
				convertView.setTag(holder);
				holder.icon = (ImageView) convertView.findViewById(R.id.books_ranking_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_books_name);
				holder.author = (TextView) convertView.findViewById(R.id.tv_books_author);
				holder.gprs = (TextView) convertView.findViewById(R.id.tv_books_gprs);
				holder.describe = (TextView) convertView.findViewById(R.id.tv_books_describle);
			} else {
				holder = (RankingViewHolder) convertView.getTag();
			}
			// position counts data rows only, because ListView wraps the adapter to account for
			// the header.
			final BooksMonthRanking.BookBean book = rankingData.get(position);
			// 加载图片
			if (!TextUtils.isEmpty(book.image)) {
				activity.apiClient.displayImage(holder.icon, ServerConfig.HOST + ":8083" + book.image);
				// The listener is set again on every bind of a row with an image; with these
				// flags, image loading pauses during a fling but not during a slow scroll.
				listView.setOnScrollListener(new PauseOnScrollListener(activity.apiClient.getBitmapUtils(), false, true));
			}
			// Empty fields are set to "" so that a recycled row does not keep the previous book's
			// text.
			if (!TextUtils.isEmpty(book.name)) {
				holder.name.setText(book.name);
			} else {
				holder.name.setText("");
			}
			if (!TextUtils.isEmpty(book.author)) {
				holder.author.setText("作者：" + book.author);
			} else {
				holder.author.setText("");
			}
			if (!TextUtils.isEmpty(book.miaoshu)) {
				holder.describe.setText(book.miaoshu);
			} else {
				holder.describe.setText("");
			}

			// The listener is rebound on each bind so that a recycled row opens the current book's
			// adds.
			holder.gprs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startRangingActivity(book.adds);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached on each row view through setTag, so the findViewById lookups run only when a row is
	 * inflated.
	 */
	class RankingViewHolder {
		ImageView icon;
		TextView name;
		TextView author;
		TextView gprs;
		TextView describe;
	}
}
