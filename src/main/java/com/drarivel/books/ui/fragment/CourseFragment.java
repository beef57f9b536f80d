/*
 * Runs the course screen inside MainActivity: a drawer list of course categories and a paged,
 * pull-to-refresh course list whose rows have an add-to-cart button and a button that passes the
 * course's room code to mainActivity.startRangingActivity. refreshData is the entry point; it
 * binds views and listeners and requests the categories, and the category result posts a handler
 * message that requests the first course page. Every request goes through mainActivity.apiClient
 * with a string key and this fragment as listener, and onResult and onFailure branch on that key.
 * The leftSelected and selectedLeftName fields decide whether refresh and load-more ask for a
 * filtered or unfiltered list, and pageIndex holds the next page to fetch.
 */
package com.drarivel.books.ui.fragment;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.CourseListBean;
import com.drarivel.books.entity.gson.HDLeftBean;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.AlreadyCourseActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.ui.activity.CourseShoppingActivity;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import java.util.ArrayList;

public class CourseFragment extends BaseFragment implements View.OnClickListener, ResultListener,
        SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private MainActivity mainActivity;

    private TextView courseTitle;
    private TextView myCourseView;
    private ImageView shoppingCartView;
    private MyListView courseListView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;

    /**
     * The list on screen: replaced by each first-page result, extended in place by load-more, and
     * read both by CourseAdapter rows and by the item click handler.
     */
    private CourseListBean courseList;
    private CourseAdapter courseAdapter;

    private MyListView leftListView;
    /**
     * Category list after de-duplication, so drawer row positions index straight into it.
     */
    private HDLeftBean leftList;

    /**
     * Each request is tagged with one of these keys and its result is routed by comparing against
     * them, so they must stay distinct from each other and from addToCartKey.
     */
    private String leftInfoKey = "course.left.info";
    private String mainInfoKey = "course.main.info";
    private String loadMoreKey = "course.load.more";

    /**
     * Next page for load-more. The first page is always requested as 1, so after any first-page
     * result this is reset to 2.
     */
    private int pageIndex = 2;

    /**
     * True while a drawer category filters the list; refresh and load-more then pass
     * selectedLeftName to the category request.
     */
    private boolean leftSelected = false;
    private String selectedLeftName;

    // Loads the course list once the left category list has been handled
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Must match the code sent from the category branch of onResult; other codes are
            // ignored.
            if (msg.what == 6545) {
                mainActivity.apiClient.getCourseList(1, mainInfoKey, CourseFragment.this);
            }
        }
    };

    /**
     * Tags add-to-cart requests made from the row buttons; its result only toasts the server
     * message and closes the dialog.
     */
    private String addToCartKey = "add_goods_to_card";

    public CourseFragment() {
        context = getActivity();
    }

    @Override
    protected View createContentView() {
        // The inflated view is cached, so later calls return the same view and the finds in
        // initViews stay valid.
        if (rootView == null) {
            rootView = CommonUtils.inflateView(R.layout.main_course_fragment);
        }
        return rootView;
    }

    private void initViews() {
        courseTitle = (TextView) rootView.findViewById(R.id.tv_course_title);
        myCourseView = (TextView) rootView.findViewById(R.id.tv_my_course);
        courseListView = (MyListView) rootView.findViewById(R.id.listview_course);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        shoppingCartView = (ImageView) rootView.findViewById(R.id.iv_shopping_carts);
        emptyText = (TextView) rootView.findViewById(R.id.text_empty_course);
    }

    private void setListeners() {
        courseTitle.setOnClickListener(this);
        myCourseView.setOnClickListener(this);
        shoppingCartView.setOnClickListener(this);

        // BOTH turns on pull-down refresh (onRefresh) and pull-up loading (onLoadMore) on the same
        // layout.
        swipeRefresh.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeRefresh.setLoadNoFull(false);
        swipeRefresh.setOnLoadListener(this);
        swipeRefresh.setOnRefreshListener(this);

        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context, CourseDetailsActivity.class);
                // The position indexes courseList directly, the same list the adapter rows are
                // drawn from; the course code goes under the extra name as spelled here.
                intent.putExtra("course.detals", courseList.get(position).code);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refreshData() {
        // The host activity is assumed to be a MainActivity; the cast fails otherwise. Views and
        // listeners are bound before any request so results have targets.
        context = getActivity();
        mainActivity = (MainActivity) context;
        initViews();
        setListeners();
        setLeftListeners();

        // Only categories are requested here; the course list follows once this result arrives and
        // posts the handler message.
        mainActivity.apiClient.getCourseCategories(leftInfoKey, this);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The dialog is shown only with a network; it is closed by the first-page result
            // branch or by onFailure.
            mainActivity.showProgressDialog("");
        }
    }

    private void setLeftListeners() {
        // The drawer list belongs to MainActivity; this fragment only sets its adapter and click
        // handling.
        leftListView = mainActivity.getLeftListView();

        mainActivity.getLeftTitle().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.closeDrawer();
                // Clicking the drawer title clears a category filter; with no filter active it
                // just closes the drawer without reloading.
                if (leftSelected) {
                    leftSelected = false;
                    mainActivity.apiClient.getCourseList(1, mainInfoKey, CourseFragment.this);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        mainActivity.showProgressDialog("");
                    }
                }
            }
        });

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                mainActivity.closeDrawer();
                leftSelected = true;
                // Saving the name before the request lets later refresh and load-more calls reuse
                // the same category.
                selectedLeftName = leftList.get(position).name;
                mainActivity.apiClient.getCourseListByCategory(selectedLeftName, 1, mainInfoKey, CourseFragment.this);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    mainActivity.showProgressDialog("");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the drawer needs no login, unlike the two cases below, which send a
            // logged-out user to LoginActivity instead.
            case R.id.tv_course_title: {
                ((MainActivity) context).openDrawer();

            }
            break;
            case R.id.tv_my_course: {
                if (AccountManager.getInstance(context).hasLogin()) {
                    startActivity(new Intent(context, AlreadyCourseActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
            break;
            case R.id.iv_shopping_carts: {
                if (AccountManager.getInstance(context).hasLogin()) {
                    startActivity(new Intent(context, CourseShoppingActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1 under mainInfoKey, so its result replaces the list and
        // resets pageIndex.
        if (leftSelected) {
            mainActivity.apiClient.getCourseListByCategory(
                    selectedLeftName, 1, mainInfoKey, this);
        } else {
            mainActivity.apiClient.getCourseList(1, mainInfoKey, this);
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more uses loadMoreKey so its result is appended rather than replacing the list.
        if (leftSelected) {
            mainActivity.apiClient.getCourseListByCategory(selectedLeftName, pageIndex, loadMoreKey, this);
        } else {
            mainActivity.apiClient.getCourseList(pageIndex, loadMoreKey, this);
        }
    }

    @Override
    public void onResult(Object result, String key) {
        // The four key checks are independent, but since the keys differ, a call runs at most one
        // branch.
        if (leftInfoKey.equals(key)) {
            if (result != null) {
                leftList = (HDLeftBean) result;
                if (leftList != null && leftList.size() > 0) {
                    // Keep only one entry per category name
                    ArrayList<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < leftList.size(); i++) {
                        HDLeftBean.LeftBean left = leftList.get(i);
                        if (!nameList.contains(left.name)) {
                            nameList.add(left.name);
                        }
                    }
                    // The list is rebuilt in place from unique names; for names A, B, A it ends as
                    // two new entries A and B that carry only a name.
                    leftList.clear();
                    for (int i = 0; i < nameList.size(); i++) {
                        HDLeftBean.LeftBean left = new HDLeftBean.LeftBean();
                        left.name = nameList.get(i);
                        leftList.add(left);
                    }
                    LeftAdapter adapter = new LeftAdapter(leftList);
                    leftListView.setAdapter(adapter);
                }
            }
            // Sent even when the result is null or empty, so the course list is still requested
            // without categories.
            uiHandler.sendEmptyMessage(6545);
        }

        if (mainInfoKey.equals(key)) {
            if (result != null) {
                courseList = (CourseListBean) result;
                // Every list, an empty one too, gets its own adapter, so the rows always come
                // from the list the adapter counts; the empty text shows when it has none.
                if (courseList != null) {
                    courseAdapter = new CourseAdapter(courseList);
                    courseListView.setAdapter(courseAdapter);
                    emptyText.setVisibility(courseList.size() > 0 ? View.GONE : View.VISIBLE);
                }
            } else {
                // A null result clears the current rows in place, keeping the existing adapter,
                // and the empty text is shown.
                if (courseList != null && courseAdapter != null) {
                    courseList.clear();
                    courseAdapter.notifyDataSetChanged();
                }
                emptyText.setVisibility(View.VISIBLE);
            }

            // Runs for both non-null and null results, so the refresh spinner and progress dialog
            // close either way.
            pageIndex = 2;
            swipeRefresh.setRefreshing(false);
            mainActivity.dismissProgressDialog();
        }

        if (loadMoreKey.equals(key)) {
            if (result != null) {
                CourseListBean list = (CourseListBean) result;
                // An empty or null page leaves pageIndex unchanged, so the next pull asks for the
                // same page again; for example, after page 2 arrives with rows, pageIndex becomes
                // 3.
                if (list != null && list.size() > 0) {
                    // Appends to the list the rows are read from, then notifies so the new rows
                    // are drawn.
                    courseList.addAll(list);
                    courseAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
            swipeRefresh.setLoading(false);
        }

        if (addToCartKey.equals(key)) {
            if (result != null) {
                // The server's message text is shown as is, whether it reports success or not.
                PublicBean resultBean = (PublicBean) result;
                CommonUtils.showToast(context, resultBean.message);
            }
            mainActivity.dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String key) {
        // onFailure receives the request key; only this fragment's keys raise the failure toast.
        // Both the loading and the pull-to-refresh spinners are stopped here.
        if (leftInfoKey.equals(key) || mainInfoKey.equals(key) || addToCartKey.equals(key) || loadMoreKey.equals(key)) {
            CommonUtils.showToast(context, "请求失败，请稍后再试");
            swipeRefresh.setLoading(false);
            swipeRefresh.setRefreshing(false);
            if (mainActivity != null) {
                mainActivity.dismissProgressDialog();
            }
        }
    }

    /**
     * Rows are read from the fragment's courseList field by position, not from a list held here.
     */
    class CourseAdapter extends ListAdapter<CourseListBean.ItemBean> {

        public CourseAdapter(ArrayList<CourseListBean.ItemBean> itemList) {
            super(itemList);
        }

        @Override
        public View createItemView(int position, View convertView) {
            CourseViewHolder viewHolder;
            // A new row view is inflated and its child views found once; recycled views reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.course_list_item, null);
                viewHolder = new CourseViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.course_icon);
                viewHolder.shoppingButton = (ImageView) convertView.findViewById(R.id.iv_course_shopping);
                viewHolder.gprsButton = (ImageView) convertView.findViewById(R.id.iv_course_gprs);
                viewHolder.name = (TextView) convertView.findViewById(R.id.course_name);
                viewHolder.teacher = (TextView) convertView.findViewById(R.id.course_teacher);
                viewHolder.price = (TextView) convertView.findViewById(R.id.course_price);
                viewHolder.address = (TextView) convertView.findViewById(R.id.course_address);
            } else {
                viewHolder = (CourseViewHolder) convertView.getTag();
            }
            // Final so the click listeners below capture this row's item.
            final CourseListBean.ItemBean item = courseList.get(position);
            if (!TextUtils.isEmpty(item.name)) {
                viewHolder.name.setText(item.name);
            }
            if (!TextUtils.isEmpty(item.teacher)) {
                viewHolder.teacher.setText(item.teacher);
            }
            if (!TextUtils.isEmpty(item.price)) {
                // The currency sign is appended after the value, so a price of 30 shows as 30￥.
                viewHolder.price.setText(item.price+"￥");
            }
            if(!TextUtils.isEmpty(item.room)){
                viewHolder.address.setText(item.room);
            }
            // The image address is ServerConfig.HOST, then the port 8083, then the item's image
            // path.
            mainActivity.apiClient.displayImage(viewHolder.icon, ServerConfig.HOST + ":8083"+item.image);
              // The listener is set on every bind, so a recycled view acts on the item it now
              // shows.
              viewHolder.shoppingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AccountManager.getInstance(context).hasLogin()) {
                        PreferenceStore preference = new PreferenceStore(context);
                        RequestParams params = new RequestParams();
                        // The member number comes from preferences and defaults to an empty string
                        // when none is stored.
                        params.addBodyParameter("memberNo", preference.getString("key.account.mumber.number", ""));
                        params.addBodyParameter("id", item.code);
                        mainActivity.apiClient.addToCart(params, addToCartKey, CourseFragment.this);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            mainActivity.showProgressDialog("");
                        }
                    } else {
                        CommonUtils.showToast(context, "请先登录");
                    }
                }
            });

            // Passes the row's room code, not the course code, to the activity.
            viewHolder.gprsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.startRangingActivity(item.room_code);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds a course row's child views so they are found once per inflated view.
     */
    class CourseViewHolder {
        ImageView icon, shoppingButton, gprsButton;
        TextView name, teacher, price,address;
    }

    class LeftAdapter extends ListAdapter<HDLeftBean.LeftBean> {

        public LeftAdapter(ArrayList<HDLeftBean.LeftBean> itemList) {
            super(itemList);
        }

        @Override
        public View createItemView(int position, View convertView) {
            LeftViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.hd_left_list_item, null);
                viewHolder = new LeftViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.title = (TextView) convertView.findViewById(R.id.left_title);
            } else {
                viewHolder = (LeftViewHolder) convertView.getTag();
            }
            // Reads the fragment's leftList field, which the drawer click handler also indexes by
            // the same position.
            final HDLeftBean.LeftBean item = leftList.get(position);
            if (!TextUtils.isEmpty(item.name)) {
                viewHolder.title.setText(item.name);
            }

            return convertView;
        }

    }

    class LeftViewHolder {
        TextView title;
    }

}
