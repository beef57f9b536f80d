/*
 * Lists HuoDong entries from the server, with a drawer of categories, a date filter,
 * pull-to-refresh and load-more paging. onCreate requests the categories; that response fills the
 * drawer with deduplicated names, then posts a message whose handler requests page 1 of the full
 * list. Responses reach onResult, which dispatches on request tag: list responses rebuild the
 * adapter and reset paging, load-more responses append, and a date response replaces the list and
 * sets noMoreData. showAllList and selectedLeft decide which endpoint refresh and load-more call.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.HDLeftBean;
import com.drarivel.books.entity.gson.HDLeftBean.LeftBean;
import com.drarivel.books.entity.gson.HuoDongBean;
import com.drarivel.books.entity.gson.HuoDongBean.Bean;
import com.drarivel.books.ui.timepicker.WheelViewDialog;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.DateUtils;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Serves as its own click, refresh and load-more listener, and gets apiClient results through the
 * overridden onResult and onFailure.
 */
public class HuoDongActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {
    private TextView rightTitleText;
    private TextView titleText;
    private ImageView backImage;
    private SwipeRefreshLayout swipeRefresh;
    private MyListView listView, leftListView;
    private HuoDongAdapter listAdapter;
    private TextView allTitleText;
    /**
     * Next page for load-more. Each list request fetches page 1, so this restarts at 2 after every
     * list response and rises by one for each non-empty page that is appended.
     */
    private int pageIndex = 2;
    private DrawerLayout drawerLayout;
    /**
     * True while the unfiltered list is shown. It becomes false after a drawer category is picked,
     * which makes refresh and load-more query by selectedLeft.name.
     */
    private boolean showAllList = true;

    /**
     * These tags route each response in onResult. Failures on the list, left-data and one-day tags
     * also toast in onFailure; load-more failures do not.
     */
    private String listRequestTag = "huo_dong_list";
    private String loadMoreRequestTag = "load_more_requesId";
    private String leftDataTag = "left_datas";

    private HDLeftBean leftData;
    private ImageView leftMenuButton, dateButton;
    /**
     * Assigned by a drawer click before showAllList becomes false, so it is set whenever the
     * category branch of refresh or load-more runs.
     */
    private HDLeftBean.LeftBean selectedLeft;
    private LeftMenuAdapter leftAdapter;
    private HuoDongBean huoDongData;
    /**
     * Set true by a date response and cleared only by a list response. While it is true, both pull
     * gestures stop their spinner and toast instead of requesting.
     */
    private boolean noMoreData = false;
    private String oneDayRequestTag = "one_day_request";
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huo_dong);
        initHeader();
        initLeftMenuAndList();
        bindClickListeners();
        // The progress dialog is shown only when a request handle came back; the full list is
        // requested only after this response arrives (see handler).
        httpHandler = apiClient.getActivityCategories(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huodongfl",
                leftDataTag, this);
        if (httpHandler != null) {
            showProgressDialog("");
        }
    }

    private void initHeader() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightTitleText = (TextView) findViewById(R.id.tv_title_right);
        rightTitleText.setText("已报活动");
        rightTitleText.setVisibility(View.VISIBLE);
        titleText.setText("活动");
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLeftMenuAndList() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // BOTH enables pull-down refresh and pull-up load-more on the same layout.
        swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeRefresh.setLoadNoFull(false);
        swipeRefresh.setOnLoadListener(this);
        swipeRefresh.setOnRefreshListener(this);
        allTitleText = (TextView) findViewById(R.id.left_all_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        leftMenuButton = (ImageView) findViewById(R.id.iv_left_menu);
        dateButton = (ImageView) findViewById(R.id.iv_hd_date);
        emptyText = (TextView) findViewById(R.id.text_empty);

        listView = (MyListView) findViewById(R.id.huo_dong_listview);
        leftListView = (MyListView) findViewById(R.id.left_listview);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes leftData, the deduplicated list the drawer adapter was built
                // from.
                selectedLeft = leftData.get(position);
                if (selectedLeft != null) {
                    showAllList = false;
                    // Category lists use listRequestTag with page 1, so their result resets
                    // pageIndex and noMoreData just like the full list.
                    httpHandler = apiClient.getActivityListByCategory(
                            ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=hdfl&fl=", selectedLeft.name, 1,
                            listRequestTag, HuoDongActivity.this);
                    if (httpHandler != null) {
                        showProgressDialog("");
                    }
                    drawerLayout.closeDrawers();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HuoDongActivity.this, HDDetailsActivity.class);
                // Position indexes huoDongData, the list shown. When it is null or empty, the
                // detail screen opens without the id extra.
                if (huoDongData != null && huoDongData.size() > 0) {
                    intent.putExtra("hd_details_id", huoDongData.get(position).dh);
                }
                startActivity(intent);

            }
        });
    }

    private void bindClickListeners() {

        rightTitleText.setOnClickListener(this);
        allTitleText.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        leftMenuButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_menu:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.left_all_title:
                drawerLayout.closeDrawers();
                // The listRequestTag result resets noMoreData, so choosing the full list also
                // lifts a date filter's block on refresh and load-more.
                showAllList = true;
                httpHandler = apiClient.getActivityList(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huodong&page=",
                        1, listRequestTag, this);
                if (httpHandler != null) {
                    showProgressDialog("");
                }
                break;
            case R.id.iv_hd_date:
                // Request code 100 is matched in onActivityResult, which reads the chosen time
                // from "back_time".
                startActivityForResult(new Intent(HuoDongActivity.this, WheelViewDialog.class).putExtra("old_date",
                        "sBirthday"), 100);
                break;
            case R.id.tv_title_right:
                AccountManager.getInstance(HuoDongActivity.this);
                // The joined-list screen opens only when logged in; otherwise a toast is shown.
                if (AccountManager.hasLogin()) {
                    startActivity(new Intent(HuoDongActivity.this, AlreadyHuoDongActivity.class));
                } else {
                    CommonUtils.showToast(HuoDongActivity.this, "请先登录");
                }
                break;
            default:
                break;
        }
    }

    // loads the full list once the left menu data has arrived
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 5566 is the only message handled. onResult sends it after the category response,
            // whether or not that response had data.
            if (msg.what == 5566) {
                httpHandler = apiClient.getActivityList(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huodong&page=",
                        1, listRequestTag, HuoDongActivity.this);
                // Here the dialog depends on network availability, unlike the other requests,
                // which check the returned handle.
                if (NetworkUtils.isNetworkAvailable(HuoDongActivity.this)) {
                    showProgressDialog("");
                }
            }
        };
    };

    @Override
    public void onResult(Object result, String requestTag) {
        // Independent ifs compare the tag against each field in turn; each tag value matches one
        // branch.
        if (leftDataTag.equals(requestTag)) {
            if (result != null) {
                leftData = (HDLeftBean) result;
                if (leftData != null && leftData.size() > 0) {
                    // keep only the first entry of each category name
                    ArrayList<String> leftName = new ArrayList<String>();
                    // First-seen order is kept, so names A, B, A become A, B.
                    for (int i = 0; i < leftData.size(); i++) {
                        LeftBean leftBean = leftData.get(i);
                        if (!leftName.contains(leftBean.name)) {
                            leftName.add(leftBean.name);
                        }
                    }
                    // leftData is refilled in place with new beans carrying only the name, so any
                    // other fields from the server entries are dropped.
                    leftData.clear();
                    for (int i = 0; i < leftName.size(); i++) {
                        LeftBean leftBean = new LeftBean();
                        leftBean.name = leftName.get(i);
                        leftData.add(leftBean);
                    }
                    leftAdapter = new LeftMenuAdapter(leftData);
                    leftListView.setAdapter(leftAdapter);
                }
            }
            // Sent even when the result is null, so the full list is still requested after an
            // empty category response.
            handler.sendEmptyMessage(5566);
        }
        if (listRequestTag.equals(requestTag)) {
            if (result != null) {
                huoDongData = (HuoDongBean) result;
                // A new adapter is built for each list response, bound to the newly received list.
                listAdapter = new HuoDongAdapter(huoDongData);
                listView.setAdapter(listAdapter);
                emptyText.setVisibility(huoDongData.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                // A null result clears the shown list only if one was loaded before; if none was,
                // nothing changes on screen.
                if (huoDongData != null && listAdapter != null) {
                    huoDongData.clear();
                    listAdapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            dismissProgressDialog();
            swipeRefresh.setRefreshing(false);
            // Every list response, with or without data, resets paging: the next load-more asks
            // for page 2 and noMoreData is cleared.
            pageIndex = 2;
            noMoreData = false;
        }

        if (loadMoreRequestTag.equals(requestTag)) {
            if (result != null) {
                HuoDongBean addDatas = (HuoDongBean) result;
                // pageIndex moves on only when rows arrive. After page 1, a non-empty page 2 makes
                // the next request page 3, while an empty page 2 is requested again on the next
                // pull.
                if (addDatas != null && addDatas.size() > 0) {
                    huoDongData.addAll(addDatas);
                    listAdapter.notifyDataSetChanged();
                    pageIndex ++;
                }
            }
            // The loading spinner stops whether or not rows were added.
            swipeRefresh.setLoading(false);
        }
        if (oneDayRequestTag.equals(requestTag)) {
            if (result != null) {
                huoDongData = (HuoDongBean) result;
                listAdapter = new HuoDongAdapter(huoDongData);
                listView.setAdapter(listAdapter);
                emptyText.setVisibility(huoDongData.size() > 0 ? View.GONE : View.VISIBLE);
            } else {
                if (huoDongData != null && listAdapter != null) {
                    huoDongData.clear();
                    listAdapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.VISIBLE);
                }
                // emptyText is shown even when there was no earlier list to clear.
                emptyText.setVisibility(View.VISIBLE);
            }
            dismissProgressDialog();
            // Any date response, with or without rows, blocks further refresh and load-more.
            noMoreData = true;
        }
    }

    @Override
    public void onFailure(String requestTag) {
        // Only these three tags produce the error toast and close the progress dialog. Any failure
        // stops the pull spinners.
        if (leftDataTag.equals(requestTag) || listRequestTag.equals(requestTag) || oneDayRequestTag.equals(requestTag)) {
            CommonUtils.showToast(HuoDongActivity.this, "请求错误");
            dismissProgressDialog();
        }
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setLoading(false);

    }

    @Override
    public void onLoadMore() {
        // For example, after a date query noMoreData is true, so pulling up only stops the loading
        // spinner and toasts.
        if (noMoreData) {
            swipeRefresh.setLoading(false);
            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else {
            if (showAllList) {
                // Load-more uses loadMoreRequestTag so onResult appends instead of replacing; the
                // page sent is the current pageIndex.
                httpHandler = apiClient.getActivityList(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huodong&page=",
                        pageIndex, loadMoreRequestTag, this);
            } else {
                httpHandler = apiClient.getActivityListByCategory(
                        ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=hdfl&fl=", selectedLeft.name, pageIndex,
                        loadMoreRequestTag, this);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refresh is blocked by the same flag, so pulling down cannot reload a date-filtered list.
        if (noMoreData) {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        } else {
            if (showAllList) {
                // Refresh fetches page 1 with listRequestTag, which replaces the list and resets
                // paging.
                httpHandler = apiClient.getActivityList(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huodong&page=",
                        1, listRequestTag, this);
            } else {
                httpHandler = apiClient.getActivityListByCategory(
                        ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=hdfl&fl=", selectedLeft.name, 1,
                        listRequestTag, this);
            }
        }

    }

    class LeftItemHolder {
        TextView titleText;
    }

    /**
     * Drawer adapter. Each row reads from the activity's leftData by position, not from the list
     * given to the constructor.
     */
    class LeftMenuAdapter extends ListAdapter<LeftBean> {
        public LeftMenuAdapter(ArrayList<LeftBean> list) {
            super(list);
        }

        @Override
        public View createItemView(int position, View convertView) {
            LeftItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(HuoDongActivity.this, R.layout.hd_left_list_item, null);
                holder = new LeftItemHolder();
                convertView.setTag(holder);
                holder.titleText = (TextView) convertView.findViewById(R.id.left_title);
            } else {
                holder = (LeftItemHolder) convertView.getTag();
            }
            LeftBean leftBean = leftData.get(position);
            if (!TextUtils.isEmpty(leftBean.name)) {
                holder.titleText.setText(leftBean.name);
            }
            return convertView;
        }
    }

    /**
     * Item1Holder and Item2Holder have the same fields but are filled from different layouts and
     * view ids.
     */
    class Item1Holder {
        ImageView icon;
        TextView nameText;
        TextView gprsButton;
        TextView timeText;
        TextView numberText;
    }

    class Item2Holder {
        ImageView icon;
        TextView nameText;
        TextView gprsButton;
        TextView timeText;
        TextView numberText;
    }

    class ThreeIconHolder {
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;
        TextView nameText;
    }

    class HuoDongAdapter extends ListAdapter<HuoDongBean.Bean> {
        /**
         * These are the view-type ids ListView uses for recycling; they must stay between 0 and
         * getViewTypeCount() minus 1.
         */
        final int item2Type = 0;
        final int item1Type = 1;
        final int threeIconType = 2;

        public HuoDongAdapter(ArrayList<Bean> huoDongData) {
            super(huoDongData);
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts, so ListView keeps a recycle pool per type. A convertView handed back
            // therefore always carries the holder class that matches its type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Server type "1" maps to item2Type (huo_dong_listitem2) and "2" to item1Type
            // (huo_dong_listitem1). Any other value, including null, uses the three-icon row.
            Bean huoDongBean = getItem(position);
            if (TextUtils.equals(huoDongBean.type, "1")) {
                return item2Type;
            } else if (TextUtils.equals(huoDongBean.type, "2")) {
                return item1Type;
            } else {
                return threeIconType;
            }
        }

        @Override
        public View createItemView(int position, View convertView) {
            Item1Holder holder1 = null;
            Item2Holder holder2 = null;
            ThreeIconHolder holder3 = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case item2Type:
                        convertView = View.inflate(HuoDongActivity.this, R.layout.huo_dong_listitem2, null);
                        holder2 = new Item2Holder();
                        holder2.icon = (ImageView) convertView.findViewById(R.id.image_hd_item2);
                        holder2.nameText = (TextView) convertView.findViewById(R.id.tv_hd_name2);
                        holder2.gprsButton = (TextView) convertView.findViewById(R.id.tv_hd_gprs2);
                        holder2.timeText = (TextView) convertView.findViewById(R.id.tv_hd_time2);
                        holder2.numberText = (TextView) convertView.findViewById(R.id.tv_hd_number2);
                        convertView.setTag(holder2);
                        break;
                    case item1Type:
                        convertView = View.inflate(HuoDongActivity.this, R.layout.huo_dong_listitem1, null);
                        holder1 = new Item1Holder();
                        holder1.icon = (ImageView) convertView.findViewById(R.id.header_icon_hd);
                        holder1.nameText = (TextView) convertView.findViewById(R.id.header_name_hd);
                        holder1.gprsButton = (TextView) convertView.findViewById(R.id.header_gprs_hd);
                        holder1.timeText = (TextView) convertView.findViewById(R.id.header_time_hd);
                        holder1.numberText = (TextView) convertView.findViewById(R.id.header_number_hd);
                        convertView.setTag(holder1);
                        break;
                    case threeIconType:
                        convertView = View.inflate(HuoDongActivity.this, R.layout.huo_dong_listitem3, null);
                        holder3 = new ThreeIconHolder();
                        holder3.icon1 = (ImageView) convertView.findViewById(R.id.iv_hd_list3_icon1);
                        holder3.icon2 = (ImageView) convertView.findViewById(R.id.iv_hd_list3_icon2);
                        holder3.icon3 = (ImageView) convertView.findViewById(R.id.iv_hd_list3_icon3);
                        holder3.nameText = (TextView) convertView.findViewById(R.id.tv_hd_list3_name);

                        convertView.setTag(holder3);
                        break;
                }
            } else {
                switch (type) {
                    case item2Type:
                        holder2 = (Item2Holder) convertView.getTag();
                        break;
                    case item1Type:
                        holder1 = (Item1Holder) convertView.getTag();
                        break;
                    case threeIconType:
                        holder3 = (ThreeIconHolder) convertView.getTag();
                        break;
                }
            }
            // Binding reads huoDongData directly; load-more appends to that list and then calls
            // notifyDataSetChanged on the existing adapter.
            final Bean bean = huoDongData.get(position);
            switch (type) {
                case item2Type:
                    if (!TextUtils.isEmpty(bean.name)) {
                        holder2.nameText.setText(bean.name);
                    }
                    if (!TextUtils.isEmpty(bean.begin_time)) {
                        holder2.timeText.setText(bean.begin_time);
                    }
                    holder2.numberText.setText("已报名：" + bean.num);
                    // Image paths from the server are appended to the host and port 8083 to form
                    // the URL.
                    apiClient.displayImage(holder2.icon, ServerConfig.HOST + ":8083" + bean.image);
                    // A new listener is set on each bind, so a recycled row calls
                    // startRangingActivity with the room_code of the bean it now shows.
                    holder2.gprsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startRangingActivity(bean.room_code);
                        }
                    });
                    break;
                case item1Type:
                    if (!TextUtils.isEmpty(bean.name)) {
                        holder1.nameText.setText(bean.name);
                    }
                    if (!TextUtils.isEmpty(bean.begin_time)) {
                        holder1.timeText.setText(bean.begin_time);
                    }
                    holder1.numberText.setText("已报名：" + bean.num);
                    apiClient.displayImage(holder1.icon, ServerConfig.HOST + ":8083" + bean.image);
                    holder1.gprsButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startRangingActivity(bean.room_code);
                        }
                    });
                    break;
                case threeIconType:
                    if (!TextUtils.isEmpty(bean.name)) {
                        holder3.nameText.setText(bean.name);
                    }
                    apiClient.displayImage(holder3.icon1, ServerConfig.HOST + ":8083" + bean.image);
                    // Each of the three icons loads its own image field: image, image2 and image3.
                    apiClient.displayImage(holder3.icon2, ServerConfig.HOST + ":8083" + bean.image2);
                    apiClient.displayImage(holder3.icon3, ServerConfig.HOST + ":8083" + bean.image3);
                    break;
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only a confirmed pick with data runs the date query. A missing "back_time" reads
                // as 0, which still passes the time >= 0 check.
                if (resultCode == RESULT_OK && data != null) {
                    long time = data.getLongExtra("back_time", 0);
                    if (time >= 0) {
                        // Both spinners are stopped here because the one-day branch of onResult
                        // does not stop them.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setLoading(false);
                        String datetime = DateUtils.formatDate(time);
                        // The reply carries oneDayRequestTag, so it replaces the list and sets
                        // noMoreData.
                        httpHandler = apiClient.getActivityListByDate(
                                ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huotime&time=", datetime,
                                oneDayRequestTag, this);
                        if (httpHandler != null) {
                            showProgressDialog("");
                        }
                    }
                }
                break;
        }
    }
}
