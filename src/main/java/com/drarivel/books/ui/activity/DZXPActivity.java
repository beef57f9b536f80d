/*
 * Shows the member's list from getDzxpList ten rows per page, loading further pages when the user
 * pulls from the end of the list. The first page is requested under requestTag and builds the
 * adapter over its rows. Later pages are requested under loadMoreTag and appended to that same
 * list. pageNumber is shared by both paths: it is sent with each request and only advances after a
 * non-empty page arrives. Tapping a row opens DzxpDetailsActivity with the row's dh value and a
 * numeric type.
 */
package com.drarivel.books.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.DZXPBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.List;

public class DZXPActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadListener {

    private ImageView backButton;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private MyListView listView;
    private LinearLayout rootLayout;
    private TextView emptyText;
    private DZXPAdapter adapter;
    /**
     * The two tags separate the first-page reply from later-page replies in onResult and
     * onFailure.
     */
    private String requestTag = "zdxp_info";
    private String loadMoreTag = "_more_zdxp_info";
    /**
     * Next page to request, starting at 1. It is set to 2 once the first page shows, and grows by
     * one after each further non-empty page.
     */
    private int pageNumber = 1;
    /**
     * The list handed to the adapter; later pages are appended to it.
     */
    private List<DZXPBean.RowsBean> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzxp);

        initTitle();
        initViews();
        loadData(requestTag);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }


    private void loadData(String tag) {
        RequestParams params = new RequestParams();
        PreferenceStore preference = new PreferenceStore(this);
        params.addBodyParameter("memberNo", preference.getString("key.account.mumber.number", ""));
        // Page size is fixed at ten rows, and page is the current pageNumber sent as text.
        params.addBodyParameter("rows", "10");
        params.addBodyParameter("page", "" + pageNumber);
        apiClient.getDzxpList(params, tag, this);
    }

    private void initTitle() {
        backButton = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("电子小票");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Pulling from the end of the list triggers onLoadMore.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        refreshLayout.setLoadNoFull(false);
        refreshLayout.setOnLoadListener(this);
        listView = (MyListView) findViewById(R.id.dzxp_listview);
        listView.setOnItemClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.root_linear);
        emptyText = (TextView) findViewById(R.id.text_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            DZXPBean.RowsBean bean = adapter.getItem(position);
            Intent detailsIntent = new Intent(this, DzxpDetailsActivity.class);
            detailsIntent.putExtra("danhao", bean.dh);
            // One type label maps to 0 and the other to 1. Any other type sends no type extra at
            // all.
            if ("图书卡".equals(bean.type)) {
                detailsIntent.putExtra("type", 0);
            }
            if ("消费卡".equals(bean.type)) {
                detailsIntent.putExtra("type", 1);
            }
            startActivity(detailsIntent);
        }
    }

    @Override
    public void onResult(Object result, String tag) {

        if (requestTag.equals(tag)) {
            if (result != null) {
                DZXPBean bean = (DZXPBean) result;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        // For example, the first page returns 10 rows: the adapter shows them and
                        // pageNumber becomes 2, so the next pull asks for page 2.
                        rows = bean.rows;
                        adapter = new DZXPAdapter(rows);
                        listView.setAdapter(adapter);
                        rootLayout.setVisibility(View.VISIBLE);
                        pageNumber = 2;
                    } else {
                        // With no rows, only the empty text appears and pageNumber stays at 1.
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                CommonUtils.showToast(this, bean.message);
            }
            dismissProgressDialog();
        }

        if (loadMoreTag.equals(tag)) {
            if (result != null) {
                DZXPBean bean = (DZXPBean) result;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        // Appends to the list handed to the adapter, then notifies it. After page
                        // 2 loads, pageNumber becomes 3.
                        rows.addAll(bean.rows);
                        adapter.notifyDataSetChanged();
                        pageNumber++;
                    } else {
                        CommonUtils.showToast(this, "最后一页");
                        refreshLayout.setLoading(false);
                        return;
                    }
                }
                CommonUtils.showToast(this, bean.message);
            }
            // Also reached for a failed-flag or null reply, so the indicator stops for every
            // load-more reply.
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onFailure(String tag) {
        if (requestTag.equals(tag) || loadMoreTag.equals(tag)) {
            CommonUtils.showToast(this, "请求出错");
            // A failure from either request resets both the loading indicator and the dialog,
            // whichever of them was active.
            refreshLayout.setLoading(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoadMore() {
        loadData(loadMoreTag);
    }

    class DZXPAdapter extends ListAdapter<DZXPBean.RowsBean> {

        public DZXPAdapter(List<DZXPBean.RowsBean> objects) {
            super(objects);
        }

        @Override
        public View createItemView(int position, View convertView) {
            DZXPItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(DZXPActivity.this, R.layout.dzxp_list_item, null);
                holder = new DZXPItemHolder();
                convertView.setTag(holder);
                holder.timeText = (TextView) convertView.findViewById(R.id.dzxp_item_time);
                holder.typeText = (TextView) convertView.findViewById(R.id.dzxp_item_type);
                holder.moneyText = (TextView) convertView.findViewById(R.id.dzxp_item_money);
            } else {
                holder = (DZXPItemHolder) convertView.getTag();
            }

            // Each recycled row has its time, type and amount set again. A missing time or type is
            // shown blank.
            DZXPBean.RowsBean bean = getItem(position);
            if (!TextUtils.isEmpty(bean.time)) {
                holder.timeText.setText(bean.time);
            } else {
                holder.timeText.setText("");
            }
            if (!TextUtils.isEmpty(bean.type)) {
                holder.typeText.setText(bean.type);
            } else {
                holder.typeText.setText("");
            }
            holder.moneyText.setText(bean.number + "￥");
            return convertView;
        }
    }

    class DZXPItemHolder {
        TextView timeText;
        TextView typeText;
        TextView moneyText;
    }
}
