/*
 * Lists the member's cart and lets the user pick courses to buy together. onCreate empties the
 * shared ShoppingCart selection, then requests the cart items, and the reply builds a
 * CourseAdapter over the returned rows. Selection is tracked in two places at once. selectedIds
 * holds row positions as strings and drives the check icons and the confirm check. The
 * ShoppingCart singleton's selection list holds the chosen row objects. Confirm opens
 * CourseBuyActivity in multi-course mode with no item extras, leaving the chosen rows in that
 * shared selection.
 */
package com.drarivel.books.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.ShoppingBean;
import com.drarivel.books.entity.ShoppingCart;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CourseShoppingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MyListView courseList;
    private ImageView backButton;
    private RelativeLayout selectAllLayout;
    private ImageView selectAllIcon;
    private Button confirmButton;
    private CourseAdapter adapter;
    private LinearLayout emptyLayout;
    private ShoppingBean shoppingBean;
    /**
     * Positions of selected rows as decimal strings, such as "0" and "2". They are positions, not
     * row ids, so they only stay meaningful while the adapter's list keeps its order.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Tag echoed back by the cart request, so that onResult and onFailure can recognise its reply.
     */
    private String requestTag = "shop_list_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_shopping);

        // Clears any selection left in the singleton from an earlier visit, so it starts in step
        // with the empty selectedIds.
        ShoppingCart.getInstance().getSelectData().clear();
        initBackButton();
        initViews();
        initListeners();
        loadData();
    }

    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.course_back_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        courseList = (MyListView) findViewById(R.id.eat_listview);
        selectAllLayout = (RelativeLayout) findViewById(R.id.rela_select_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_select_all);
        confirmButton = (Button) findViewById(R.id.confirm_buy);
        emptyLayout = (LinearLayout) findViewById(R.id.linear_empty);
    }

    private void initListeners() {
        selectAllLayout.setOnClickListener(this);
        courseList.setOnItemClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        PreferenceStore preference = new PreferenceStore(this);
        // An empty member number is sent when none is stored.
        params.addBodyParameter("memberNo", preference.getString("key.account.mumber.number", ""));
        apiClient.getCartItems(params, requestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_select_all:
                // Select-all only adds. It shows the icon and adds every position not yet in
                // selectedIds: with 3 rows and "1" already chosen, it adds "0" and "2". Tapping it
                // again changes nothing.
                selectAllIcon.setVisibility(View.VISIBLE);
                if (shoppingBean != null && shoppingBean.rows != null) {
                    for (int i = 0; i < shoppingBean.rows.size(); i++) {
                        if (!selectedIds.contains(String.valueOf(i))) {
                            selectedIds.add(String.valueOf(i));
                        }
                    }
                }
                if (adapter != null) {
                    // The singleton selection is replaced by all adapter items in one step, so it
                    // ends up matching selectedIds with no duplicates.
                    List<ShoppingBean.RowsBean> rowsBeans = adapter.getItems();
                    ShoppingCart.getInstance().getSelectData().clear();
                    ShoppingCart.getInstance().getSelectData().addAll(rowsBeans);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.confirm_buy:
                //确认购买
                if (selectedIds.size() > 0) {
                    Intent buyIntent = new Intent(this, CourseBuyActivity.class);
                    buyIntent.putExtra("isOneCourse", false);
                    startActivity(buyIntent);
                } else {
                    CommonUtils.showToast(this, "选择要购买的课程");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles one row in both selection stores. remove is given a String, so Java picks
        // List.remove(Object) and drops that value rather than the element at an index. The
        // contains checks keep the singleton list free of duplicates.
        if (selectedIds.contains(String.valueOf(position))) {
            selectedIds.remove(String.valueOf(position));
            if (ShoppingCart.getInstance().getSelectData().contains(adapter.getItem(position))) {
                ShoppingCart.getInstance().getSelectData().remove(adapter.getItem(position));
            }
        } else {
            selectedIds.add(String.valueOf(position));
            if (!ShoppingCart.getInstance().getSelectData().contains(adapter.getItem(position))) {
                ShoppingCart.getInstance().getSelectData().add(adapter.getItem(position));
            }
        }
        // Keeps the select-all icon in step with the rows. With 3 rows, choosing "0" and "2" gives
        // a size of 2, which hides it; adding "1" gives 3, which shows it.
        if (selectedIds.size() == shoppingBean.rows.size()) {
            selectAllIcon.setVisibility(View.VISIBLE);
        } else {
            selectAllIcon.setVisibility(View.GONE);
        }
        // Redraws the list so that each row's check icon reflects selectedIds.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onResult(Object result, String tag) {
        if (requestTag.equals(tag)) {
            if (result != null) {
                // The reply is stored even when it reports failure, because select-all reads its
                // rows. The message toast is shown for success and failure alike.
                shoppingBean = (ShoppingBean) result;
                if (shoppingBean.success) {
                    if (shoppingBean.rows != null && shoppingBean.rows.size() > 0) {
                        adapter = new CourseAdapter(shoppingBean.rows);
                        courseList.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                CommonUtils.showToast(this, shoppingBean.message);
            }

            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only the cart request uses this screen's tag, so failures with any other tag are
        // ignored.
        if (requestTag.equals(tag)) {
            CommonUtils.showToast(this, "请求错误");
            dismissProgressDialog();
        }
    }

    class CourseAdapter extends ListAdapter<ShoppingBean.RowsBean> {

        public CourseAdapter(List<ShoppingBean.RowsBean> objects) {
            super(objects);
        }

        @Override
        public View createItemView(int position, View convertView) {
            CourseItemHolder holder = null;
            // Rows are recycled. A new view stores its holder as its tag and a reused view returns
            // it. Every field is then set again for this position, so nothing from the previous
            // row remains.
            if (convertView == null) {
                convertView = View.inflate(CourseShoppingActivity.this, R.layout.course_shopping_list_item, null);
                holder = new CourseItemHolder();
                convertView.setTag(holder);
                holder.nameText = (TextView) convertView.findViewById(R.id.course_name);
                holder.authorText = (TextView) convertView.findViewById(R.id.course_author);
                holder.locationText = (TextView) convertView.findViewById(R.id.course_location);
                holder.priceText = (TextView) convertView.findViewById(R.id.course_price);
                holder.checkedIcon = (ImageView) convertView.findViewById(R.id.course_checked_icon);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }
            if (selectedIds.contains(String.valueOf(position))) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
            ShoppingBean.RowsBean bean = getItem(position);
            if (!TextUtils.isEmpty(bean.courseName)) {
                holder.nameText.setText(bean.courseName);
            } else {
                holder.nameText.setText("");
            }
            if (!TextUtils.isEmpty(bean.createPeo)) {
                holder.authorText.setText(bean.createPeo);
                holder.authorText.setVisibility(View.VISIBLE);
            } else {
                holder.authorText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.price)) {
                holder.priceText.setText("价格：" + bean.price + "￥");
            } else {
                holder.priceText.setText("");
            }
            // The location line is hidden for every row in this list.
            holder.locationText.setVisibility(View.GONE);
            return convertView;
        }
    }

    class CourseItemHolder {
        ImageView checkedIcon;
        TextView nameText;
        TextView authorText;
        TextView priceText;
        TextView locationText;
    }
}
