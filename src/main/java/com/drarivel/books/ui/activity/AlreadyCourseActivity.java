/*
 * Lists the member's purchased courses in a pull-to-refresh list that pages ten rows at a time.
 * loadCourses sends the stored member number and the current page to apiClient.queryMyCourses
 * under one of two tags. onResult uses the tag to tell a first-page response, which builds a new
 * adapter, from a later page, which is appended to the rows already shown. pageIndex is the shared
 * paging state: it becomes 2 after a non-empty first page and grows by one after each non-empty
 * extra page. Tapping a row opens the course details with the row's id and an already-bought flag.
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
import com.drarivel.books.entity.gson.MyCourseBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

public class AlreadyCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView backImage;
    private TextView titleView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private MyListView listView;
    /**
     * Holds the first page's response; later pages are appended to bean.rows, the list that was
     * passed to the adapter, before notifyDataSetChanged is called.
     */
    private MyCourseBean bean;

    private CourseAdapter adapter;
    /**
     * Each request's tag routes its response in onResult: this tag is for first-page loads and
     * refreshes, and the next one is for load-more pages.
     */
    private String courseListTag = "my_course_list";
    private String moreCourseListTag = "more_my_course_list";
    /**
     * The next page to request; it starts at 1 and onRefresh sets it back to 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_course);
        initTitle();
        initRefresh();
        loadCourses(false);
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("已购课程");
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
        listView = (MyListView) findViewById(R.id.eat_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, CourseDetailsActivity.class);
        intent.putExtra("course.detals", adapter.getItem(position).id);
        intent.putExtra("already", true);
        startActivity(intent);
    }

    /**
     * The loadMore flag picks the tag. Only a first-page load shows a progress dialog, and only
     * when the network is available; onResult or onFailure for that tag dismisses it.
     */
    private void loadCourses(boolean loadMore) {
        PreferenceStore pre = new PreferenceStore(this);
        RequestParams params = new RequestParams();
        // The member number comes from preferences, and an empty string is sent if none is stored.
        params.addBodyParameter("memberNo", pre.getString("key.account.mumber.number", ""));
        params.addBodyParameter("rows", "10");
        params.addBodyParameter("page", pageIndex + "");
        if (loadMore) {
            apiClient.queryMyCourses(params, moreCourseListTag, this);
        } else {
            apiClient.queryMyCourses(params, courseListTag, this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                showProgressDialog("");
            }
        }
    }

    @Override
    public void onResult(Object data, String tag) {
        if (courseListTag.equals(tag)) {
            if (data != null) {
                bean = (MyCourseBean) data;
                // If success is false, no adapter is built and the empty text is not shown, but
                // the message toast below still appears.
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        adapter = new CourseAdapter(bean.rows);
                        listView.setAdapter(adapter);
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        pageIndex = 2;
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // The server's message is toasted on every non-null response, whether or not it
                // succeeded.
                CommonUtils.showToast(this, bean.message);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Both the refresh spinner and the dialog are ended even when data is null.
            refreshLayout.setRefreshing(false);
            dismissProgressDialog();
        }

        // Appends to the rows shown from the first page. An empty page leaves pageIndex unchanged,
        // so the next load-more asks for the same page again.
        if (moreCourseListTag.equals(tag)) {
            if (data != null) {
                MyCourseBean moreBean = (MyCourseBean) data;
                if (moreBean.success) {
                    if (moreBean.rows != null && moreBean.rows.size() > 0) {
                        bean.rows.addAll(moreBean.rows);
                        adapter.notifyDataSetChanged();
                        // For example, after page 2 arrives pageIndex goes from 2 to 3.
                        pageIndex++;
                    }
                }
                CommonUtils.showToast(this, moreBean.message);
            }
            // Only the load-more spinner is stopped here, because no dialog was shown for this
            // request.
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onFailure(String tag) {
        // An error ends the dialog and the refresh and load spinners.
        if (moreCourseListTag.equals(tag) || courseListTag.equals(tag)) {
            CommonUtils.showToast(this, "请求错误");
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoadMore() {
        loadCourses(true);
    }

    /**
     * Builds the same request as loadCourses(false) with page 1, but shows no progress dialog. Its
     * response takes the first-page branch of onResult, which builds a fresh adapter and sets
     * pageIndex to 2.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        PreferenceStore pre = new PreferenceStore(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("memberNo", pre.getString("key.account.mumber.number", ""));
        params.addBodyParameter("rows", "10");
        params.addBodyParameter("page", pageIndex + "");
        apiClient.queryMyCourses(params, courseListTag, this);
    }

    /**
     * Keeps a row's text views in the row's tag so that a recycled row skips findViewById.
     */
    class CourseViewHolder {
        TextView nameView;
        TextView timeView;
        TextView authorView;
        TextView addsView;
        TextView gprsView;
    }

    class CourseAdapter extends ListAdapter<MyCourseBean.RowsBean> {

        public CourseAdapter(ArrayList<MyCourseBean.RowsBean> rowsBeans) {
            super(rowsBeans);
        }

        /**
         * A row and its holder are inflated only when no recycled view is passed in; otherwise the
         * holder is taken back from the view's tag.
         */
        @Override
        public View createItemView(int position, View cellView) {
            CourseViewHolder holder;
            if (cellView == null) {
                cellView = View.inflate(AlreadyCourseActivity.this, R.layout.already_course_list_item, null);
                holder = new CourseViewHolder();
                cellView.setTag(holder);
                holder.nameView = (TextView) cellView.findViewById(R.id.my_course_name);
                holder.timeView = (TextView) cellView.findViewById(R.id.my_course_time);
                holder.authorView = (TextView) cellView.findViewById(R.id.my_course_author);
                holder.addsView = (TextView) cellView.findViewById(R.id.my_course_adds);
                holder.gprsView = (TextView) cellView.findViewById(R.id.my_course_gprs);
            } else {
                holder = (CourseViewHolder) cellView.getTag();
            }

            MyCourseBean.RowsBean bean = getItem(position);
            // Views are reused, so an empty field clears the text the reused row last showed; the
            // address view is hidden when empty.
            if (!TextUtils.isEmpty(bean.name)) {
                holder.nameView.setText(bean.name);
            } else {
                holder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(bean.time)) {
                holder.timeView.setText(bean.time);
            } else {
                holder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(bean.jiaoshi)) {
                holder.authorView.setText(bean.jiaoshi);
            } else {
                holder.authorView.setText("");
            }
            if (!TextUtils.isEmpty(bean.adds)) {
                holder.addsView.setText(bean.adds);
                holder.addsView.setVisibility(View.VISIBLE);
            } else {
                holder.addsView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.jiage)) {
                // The price gets a label prefix, so a price of 30 shows as "价格：30".
                holder.gprsView.setText("价格：" + bean.jiage);
            } else {
                holder.gprsView.setText("");
            }
            return cellView;
        }
    }
}
