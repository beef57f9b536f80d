/*
 * Shows a paged list of dining entries with pull-to-refresh and load-more. Page 1 is requested on
 * start and on refresh under listRequestTag; load-more requests pageIndex under
 * moreListRequestTag. onResult uses the tag to decide whether to replace the list and its adapter
 * or to append to them. Tapping a row opens EatDetailsActivity with that entry's id, and each
 * row's location view passes the entry's adds to startRangingActivity.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.gson.EatListBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 餐饮界面
 */
public class EatActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView titleView, emptyView;
    private ImageView backImage;
    private MyListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by the adapter, row binding and onItemClick; it is swapped for a new object on each
     * first-page result.
     */
    private EatListBean eatList = new EatListBean();
    private EatListAdapter adapter;
    private String listRequestTag = "eat.list.request";
    private String moreListRequestTag = "more.eat.list.request";
    /**
     * The next page load-more will ask for. Page 1 comes from the initial or refresh request, so
     * it starts at 2. After a refresh it is 2; a load-more that returns rows moves it to 3; an
     * empty page leaves it unchanged, so the next load-more asks for the same page again.
     */
    private int pageIndex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat);
        initTitleBar();
        initList();
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("餐饮");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initList() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // BOTH turns on pull-down refresh and pull-up load, and each action calls back into
        // onRefresh and onLoadMore.
        swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeRefresh.setLoadNoFull(true);
        swipeRefresh.setOnLoadListener(this);
        swipeRefresh.setOnRefreshListener(this);
        emptyView = (TextView) findViewById(R.id.text_empty);
        listView = (MyListView) findViewById(R.id.eat_listview);
        listView.setOnItemClickListener(this);
        adapter = new EatListAdapter(eatList);
        listView.setAdapter(adapter);
        // First page; the dialog is shown only when a network is available, and onResult or
        // onFailure dismisses it.
        apiClient.getEatList(1, listRequestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    @Override
    public void onResult(Object object, String requestTag) {
        if (listRequestTag.equals(requestTag)) {
            if (object != null) {
                // A new adapter is built because eatList now points to a different object, which
                // the old adapter, still holding the previous list, would not see.
                eatList = (EatListBean) object;
                adapter = new EatListAdapter(eatList);
                listView.setAdapter(adapter);
                // An empty result or a null result makes the empty view visible.
                if (eatList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Reset after every first-page result, so load-more resumes at page 2.
            pageIndex = 2;
            swipeRefresh.setRefreshing(false);
            dismissProgressDialog();
        }
        // The two tag checks are separate ifs; a given tag matches at most one of them.
        if (moreListRequestTag.equals(requestTag)) {
            if (object != null) {
                EatListBean listModel = (EatListBean) object;
                if (listModel != null) {
                    if (listModel.size() > 0) {
                        // Appends to the same list object the adapter holds, so
                        // notifyDataSetChanged is enough; the page index advances only when the
                        // page had rows.
                        eatList.addAll(listModel);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    }
                }
            }
            // The loading indicator is cleared even when no rows arrived.
            swipeRefresh.setLoading(false);
        }
    }

    @Override
    public void onFailure(String tag) {
        // No tag check: any failed request shows the toast and clears the refresh indicator, the
        // load indicator and the dialog.
        CommonUtils.showToast(this, "请求错误");
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setLoading(false);
        dismissProgressDialog();
    }

    @Override
    public void onLoadMore() {
        apiClient.getEatList(pageIndex, moreListRequestTag, this);
    }

    @Override
    public void onRefresh() {
        apiClient.getEatList(1, listRequestTag, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, EatDetailsActivity.class);
        // The click position indexes eatList directly; EatDetailsActivity reads this as the int
        // extra "detailsID".
        intent.putExtra("detailsID", eatList.get(position).id);
        startActivity(intent);
    }

    class EatListAdapter extends ListAdapter<EatListBean.ListBean> {
        public EatListAdapter(ArrayList<EatListBean.ListBean> list) {
            super(list);
        }

        @Override
        public View createItemView(int position, View view) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(EatActivity.this, R.layout.eat_list_item, null);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.iconView = (ImageView) view.findViewById(R.id.eat_icon);
                holder.nameView = (TextView) view.findViewById(R.id.eat_name);
                holder.teseView = (TextView) view.findViewById(R.id.eat_te_se);
                holder.priceView = (TextView) view.findViewById(R.id.eat_price);
                holder.gprsView = (TextView) view.findViewById(R.id.eat_gprs);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Reads from eatList, which is the same object the adapter was built with.
            final EatListBean.ListBean model = eatList.get(position);
            // Text is set only for non-empty fields, so a recycled row keeps the text it last
            // showed for a field that is empty.
            if (!TextUtils.isEmpty(model.name)) {
                holder.nameView.setText(model.name);
            }
            if (!TextUtils.isEmpty(model.tese)) {
                holder.teseView.setText(model.tese);
            }
            if (!TextUtils.isEmpty(model.ren)) {
                holder.priceView.setText("人均消费:" + model.ren + "\uffe5");
            }

            // The image URL is the host, then ":8083", then model.image appended as-is, so the
            // image value supplies everything after the port.
            apiClient.displayImage(holder.iconView, ServerConfig.HOST + ":8083" + model.image);
            // The listener is set again on every bind, so a recycled row acts on its current
            // entry.
            holder.gprsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRangingActivity(model.adds);
                }
            });
            return view;
        }
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView, teseView, priceView, gprsView;
    }
}
