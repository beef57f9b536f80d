/*
 * Lists the activities the member has signed up for, with pull-to-refresh and load-more. Every
 * request asks for page 1; each non-empty result raises the page size by ten, so load-more fetches
 * the whole longer list again rather than a next page. One tag routes every response. onResult
 * keeps a single adapter and swaps its items, and both onResult and onFailure stop both spinners
 * and the dialog. Tapping a row opens the activity details with the row's dh value and an
 * already-enrolled flag.
 */
package com.drarivel.books.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.MyActivityBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.List;

public class AlreadyHuoDongActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView backImage;
    private TextView titleView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private MyListView listView;

    private ActivityAdapter adapter;
    private String requestTag = "already_hd_list";
    /**
     * The number of rows for the next request. It is 10 at start and after a refresh, and grows by
     * 10 after each non-empty result. For example, the first load asks for 10 rows, then load-more
     * asks for 20 rows of page 1, then 30.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_hd);
        initTitle();
        initRefresh();
        loadActivities();
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText("已报名活动");
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadNoFull(false);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);

        emptyView = (TextView) findViewById(R.id.text_empty);
        listView = (MyListView) findViewById(R.id.already_hd_listview);
        listView.setOnItemClickListener(this);
    }

    // Always requests the first page; loading more asks for a larger page size instead.
    private void loadActivities() {
        RequestParams params = new RequestParams();
        PreferenceStore pre = new PreferenceStore(this);
        params.addBodyParameter("memberNo", pre.getString("key.account.mumber.number", ""));
        params.addBodyParameter("rows", pageSize + "");
        params.addBodyParameter("page", "1");
        apiClient.queryActivityEnrollments(params, requestTag, this);
        // Because the first load, refresh and load-more all come through here, each of them shows
        // the dialog when the network is available.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    @Override
    public void onResult(Object data, String tag) {
        if (requestTag.equals(tag)) {
            if (data != null) {
                MyActivityBean bean = (MyActivityBean) data;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        // Grows before the next request, so load-more fetches the whole list again
                        // with ten more rows, which replace the rows of the one adapter (the list
                        // keeps its place).
                        pageSize += 10;
                        if (adapter == null) {
                            adapter = new ActivityAdapter(bean.rows);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.getItems().clear();
                            adapter.getItems().addAll(bean.rows);
                            adapter.notifyDataSetChanged();
                        }
                        // Shows the list area again and hides the empty text, undoing an earlier
                        // empty result.
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // An empty result also clears the rows left from an earlier load, and
                        // pageSize is not raised.
                        if (adapter != null) {
                            adapter.getItems().clear();
                            adapter.notifyDataSetChanged();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // The server's message is toasted on every non-null response, whether or not it
                // succeeded.
                CommonUtils.showToast(this, bean.message);
            }
            // Both spinners and the dialog are ended even when data is null, because any of the
            // three callers may have started them.
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag)) {
            CommonUtils.showToast(this, "请求出错");
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoadMore() {
        loadActivities();
    }

    @Override
    public void onRefresh() {
        // Setting the size back to 10 before reloading cuts the list back to its first ten rows.
        pageSize = 10;
        loadActivities();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, HDDetailsActivity.class);
        intent.putExtra("already", true);
        intent.putExtra("hd_details_id", adapter.getItem(position).dh);
        startActivity(intent);
    }

    /**
     * Keeps the row's two text views in the row's tag so that recycled rows skip findViewById.
     */
    class ActivityViewHolder {
        TextView nameView;
        TextView timeView;
    }

    class ActivityAdapter extends ListAdapter<MyActivityBean.RowsBean> {

        public ActivityAdapter(List<MyActivityBean.RowsBean> listData) {
            super(listData);
        }

        @Override
        public View createItemView(int position, View cellView) {
            ActivityViewHolder holder;
            if (cellView == null) {
                cellView = View.inflate(AlreadyHuoDongActivity.this, R.layout.already_hd_list_item, null);
                holder = new ActivityViewHolder();
                cellView.setTag(holder);
                holder.nameView = (TextView) cellView.findViewById(R.id.already_hd_name);
                holder.timeView = (TextView) cellView.findViewById(R.id.already_hd_time);
            } else {
                holder = (ActivityViewHolder) cellView.getTag();
            }

            MyActivityBean.RowsBean bean = getItem(position);
            // Empty fields set the text to empty so that a recycled row does not keep the text it
            // showed before.
            if (!TextUtils.isEmpty(bean.topic)) {
                holder.nameView.setText(bean.topic);
            } else {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(bean.regDate)) {
                holder.timeView.setText(bean.regDate);
            } else {
                holder.timeView.setText("");
            }
            return cellView;
        }
    }
}
