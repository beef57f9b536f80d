/*
 * Shows the member's list from getVouchers ten rows per page, with paging when the user pulls from
 * the end of the list, and colours each row by its validity time. onCreate sends the first-page
 * request. Its reply creates the adapter over the returned rows and reveals the refresh layout.
 * Later pages requested by onLoadMore are appended to that same list. pageNumber is sent with each
 * request and only moves on after a non-empty page.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.DianZiBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.List;

public class DianZiJuanActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener {

    private ImageView backButton;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private MyListView listView;
    private DianZiJuanAdapter adapter;
    private TextView emptyText;
    /**
     * The tags let onResult and onFailure tell the first page apart from later pages.
     */
    private String requestTag = "dianzijuan_request";//请求电子卷
    private String loadMoreTag = "more_dianzijuan_request";
    /**
     * Next page to request. It becomes 2 after the first non-empty page and grows by one with each
     * further non-empty page.
     */
    private int pageNumber = 1;
    private List<DianZiBean.RowsBean> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzj);

        initTitle();
        initViews();

        // The first request goes out with pageNumber still at 1.
        loadData(requestTag);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }

    }

    private void initTitle() {
        backButton = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("电子卷");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.text_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_END);
        refreshLayout.setLoadNoFull(false);
        refreshLayout.setOnLoadListener(this);
        listView = (MyListView) findViewById(R.id.dzj_listview);
    }

    private void loadData(String tag) {
        RequestParams params = new RequestParams();
        PreferenceStore preference = new PreferenceStore(this);
        params.addBodyParameter("memberNo", preference.getString("key.account.mumber.number", ""));
        params.addBodyParameter("rows", "10");
        params.addBodyParameter("page", "" + pageNumber);
        apiClient.getVouchers(params, tag, this);
    }

    @Override
    public void onResult(Object result, String tag) {

        if (requestTag.equals(tag)) {
            if (result != null) {
                DianZiBean bean = (DianZiBean) result;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        // For example, 10 rows arrive: they are shown, pageNumber becomes 2 and
                        // the refresh layout becomes visible. With no rows, only the empty text is
                        // shown and paging stays at page 1.
                        rows = bean.rows;
                        adapter = new DianZiJuanAdapter(rows);
                        listView.setAdapter(adapter);
                        pageNumber = 2;
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                CommonUtils.showToast(this, bean.message);
            }
            dismissProgressDialog();
        }

        if (loadMoreTag.equals(tag)) {
            if (result != null) {
                DianZiBean bean = (DianZiBean) result;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        // Appends to the adapter's list and redraws it; pageNumber then points at
                        // the page after the one just received.
                        rows.addAll(bean.rows);
                        adapter.notifyDataSetChanged();
                        pageNumber++;
                    } else {
                        CommonUtils.showToast(this, "最后一页");
                        refreshLayout.setLoading(false);
                        return;
                    }
                }
                // Shown for both success and failure flags; the indicator is stopped just below.
                CommonUtils.showToast(this, bean.message);
            }
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onFailure(String tag) {
        // A failure of either request stops the loading indicator and closes the dialog.
        if (requestTag.equals(tag) || loadMoreTag.equals(tag)) {
            CommonUtils.showToast(this, "请求错误");
            refreshLayout.setLoading(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoadMore() {
        loadData(loadMoreTag);
    }

    class DianZiJuanAdapter extends ListAdapter<DianZiBean.RowsBean> {

        public DianZiJuanAdapter(List<DianZiBean.RowsBean> objects) {
            super(objects);
        }

        @Override
        public View createItemView(int position, View convertView) {
            DianZiJuanItemHolder holder = null;
            // Recycled rows reuse the holder kept in the view tag, and the text and background are
            // set again on each bind.
            if (convertView == null) {
                convertView = View.inflate(DianZiJuanActivity.this, R.layout.dzj_list_item, null);
                holder = new DianZiJuanItemHolder();
                convertView.setTag(holder);

                holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.rela_bg_icon);
                holder.iconView = (ImageView) convertView.findViewById(R.id.dzj_icon);
                holder.infoText = (TextView) convertView.findViewById(R.id.dzj_info);
                holder.dateText = (TextView) convertView.findViewById(R.id.dzj_date);
            } else {
                holder = (DianZiJuanItemHolder) convertView.getTag();
            }
            DianZiBean.RowsBean bean = getItem(position);
            if (!TextUtils.isEmpty(bean.des)) {
                holder.infoText.setText(bean.des);
            } else {
                holder.infoText.setText("");
            }
            if (!TextUtils.isEmpty(bean.time)) {
                holder.dateText.setText("有效期：" + bean.time);
                // A result of 0 is treated as a time that could not be parsed and gets the bg_2
                // background, as does no time. A later time gets bg_1, and a past one gets bg_3.
                long date = CommonUtils.parseDateTime(bean.time);
                if (date != 0) {
                    if (date > System.currentTimeMillis()) {
                        holder.bgLayout.setBackgroundResource(R.mipmap.dzj_bg_1);
                    } else {
                        holder.bgLayout.setBackgroundResource(R.mipmap.dzj_bg_3);
                    }
                } else {
                    holder.bgLayout.setBackgroundResource(R.mipmap.dzj_bg_2);
                }
            } else {
                holder.dateText.setText("");
                holder.bgLayout.setBackgroundResource(R.mipmap.dzj_bg_2);
            }
            // The icon is only requested when the row has a non-empty image address.
            if (!TextUtils.isEmpty(bean.image)) {
                apiClient.displayImage(holder.iconView, bean.image);
            }
            return convertView;
        }
    }

    class DianZiJuanItemHolder {
        RelativeLayout bgLayout;
        ImageView iconView;
        TextView infoText;
        TextView dateText;
    }
}
