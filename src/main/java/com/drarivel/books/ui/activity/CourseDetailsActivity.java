/*
 * Shows one course's details and lets a logged-in user add it to the cart, buy it, or open its
 * room location. onCreate reads the course id and an already-bought flag from the launching
 * intent, builds the views, then requests the details. Each network reply comes back through
 * onResult or onFailure and is routed by its request tag. After the details reply, a second
 * request asks whether the member has bought the course, and its answer sets the purchased flag
 * that the buy button checks. The loaded item is kept in courseBean: the cart and location actions
 * do nothing until it is set, and the buy screen is started without course extras while it is
 * still null.
 */
package com.drarivel.books.ui.activity;

import com.drarivel.books.cache.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.CourseListBean;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

public class CourseDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView bookNameText;
    private TextView priceText;
    private ImageView bookIcon;
    private WebView webView;
    private RelativeLayout shoppingLayout;
    private RelativeLayout locationLayout;
    private Button buyButton;
    /**
     * Id passed in by the caller under the course.detals extra; it is sent as-is to both the
     * details request and the bought check.
     */
    private String courseDetailsId;
    /**
     * Comes from the caller's already extra. When true, initViews hides the cart and buy controls;
     * this is separate from purchased, which is learned from the server.
     */
    private boolean alreadyBought;
    /**
     * Each tag is echoed back to onResult or onFailure, which compare it with these fields to tell
     * the replies apart, so the three values must stay distinct.
     */
    private String detailsRequestTag = "course_details";//课程详情
    private String addCourseRequestTag = "add_course";//添加课程到购物车
    private String buyCourseRequestTag = "is_buy_course";//是否购买了课程
    /**
     * Becomes true only when the bought-check reply reports success, and is never reset. It stays
     * false if the check fails, has not answered yet, or was never sent because the user is logged
     * out.
     */
    private boolean purchased = false; //是否购买
    /**
     * First item of the details reply; null until a reply with at least one item arrives.
     */
    private CourseListBean.ItemBean courseBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        courseDetailsId = getIntent().getStringExtra("course.detals");
        alreadyBought = getIntent().getBooleanExtra("already", false);

        initTitle();
        initViews();
        initListeners();

        // The details request is sent first. The progress dialog only appears when a network is
        // available, and it is closed by onResult, or by onFailure for the details tag.
        apiClient.getCourseDetail(courseDetailsId, detailsRequestTag, this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    private void initTitle() {
        backButton = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("课程详情");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        bookNameText = (TextView) findViewById(R.id.tv_book_name);
        priceText = (TextView) findViewById(R.id.tv_course_details_price);
        bookIcon = (ImageView) findViewById(R.id.iv_book_icon);
        webView = (WebView) findViewById(R.id.course_details_web);
        shoppingLayout = (RelativeLayout) findViewById(R.id.course_detail_shopping);
        locationLayout = (RelativeLayout) findViewById(R.id.course_detail_location);
        buyButton = (Button) findViewById(R.id.course_detail_buy);
        // Only the cart and buy controls are hidden; the location control stays usable either way.
        if (alreadyBought) {
            shoppingLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        shoppingLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onResult(Object result, String requestTag) {

        if (detailsRequestTag.equals(requestTag)) {
            if (result != null) {
                CourseListBean bean = (CourseListBean) result;
                if (bean != null && bean.size() > 0) {
                    courseBean = bean.get(0);
                    if (!TextUtils.isEmpty(courseBean.name)) {
                        bookNameText.setText(courseBean.name);
                    }
                    // The image URL joins the server host, the port string and the item's image
                    // path with no separator added between them.
                    apiClient.displayImage(bookIcon, ServerConfig.HOST + ":8083" + courseBean.image);
                    if (!TextUtils.isEmpty(courseBean.price)) {
                        priceText.setText("价格：" + courseBean.price + "￥");
                    }
                    if (!TextUtils.isEmpty(courseBean.content)) {
                        //加载详情
                        CommonUtils.loadHtml(webView, courseBean.content);
                    }
                }
            }
            //判断是否登录
            AccountManager.getInstance(this);
            // The bought check runs after every details reply, even a null or empty one, but only
            // for a logged-in user.
            if (AccountManager.hasLogin()) {
                PreferenceStore preference = new PreferenceStore(this);
                // An empty member number is sent when none is stored under this key.
                String memberId = preference.getString("key.account.mumber.number", "");
                RequestParams params = new RequestParams();
                params.addBodyParameter("memberNo", memberId);
                params.addBodyParameter("id", courseDetailsId);
                apiClient.checkCourseBought(params, buyCourseRequestTag, this);
            }
        }

        // Cart reply: the server's message is shown whatever its success flag.
        if (addCourseRequestTag.equals(requestTag)) {
            if (result != null) {
                PublicBean bean = (PublicBean) result;
                CommonUtils.showToast(this, bean.message);
            }
        }

        // Bought-check reply: a success flag marks the course as bought, and a failure flag leaves
        // purchased as it was.
        if (buyCourseRequestTag.equals(requestTag)) {
            if (result != null) {
                PublicBean bean = (PublicBean) result;
                if (bean.success) {
                    purchased = true;
                }
            }
        }
        // Runs for every tag, so it also closes the dialog opened by the cart request, and runs
        // for the bought check, which opened no dialog of its own.
        dismissProgressDialog();
    }

    @Override
    public void onFailure(String requestTag) {
        // Failures of the bought check fall through silently: no toast appears and purchased keeps
        // its value.
        if (detailsRequestTag.equals(requestTag) || addCourseRequestTag.equals(requestTag)) {
            CommonUtils.showToast(this, "请求失败");
            dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Needs both login and loaded details, so a tap before the details arrive does
            // nothing. The cart entry is identified by the item's code, not by courseDetailsId.
            case R.id.course_detail_shopping:
                //添加到购物车
                AccountManager.getInstance(this);
                if (AccountManager.hasLogin()) {
                    if (courseBean != null) {
                        PreferenceStore preference = new PreferenceStore(this);
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("memberNo", preference.getString("key.account.mumber.number", ""));
                        params.addBodyParameter("id", courseBean.code);
                        apiClient.addToCart(params, addCourseRequestTag, this);
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            showProgressDialog("");
                        }
                    }
                } else {
                    CommonUtils.showToast(this, "你还没有登录");
                }
                break;
            case R.id.course_detail_buy:
                //购买课程
                AccountManager.getInstance(this);
                if (AccountManager.hasLogin()) {
                    // A known purchase stops here with a toast. Otherwise the buy screen opens in
                    // single-course mode, with the course fields attached only when the details
                    // have loaded.
                    if (purchased) {
                        CommonUtils.showToast(this, "你已购买该课程");
                        return;
                    }
                    Intent buyIntent = new Intent(this, CourseBuyActivity.class);
                    buyIntent.putExtra("isOneCourse", true);
                    if(courseBean != null){
                        buyIntent.putExtra("courseId", courseBean.code);
                        buyIntent.putExtra("courseName", courseBean.name);
                        buyIntent.putExtra("courseAdds", courseBean.room);
                        buyIntent.putExtra("coursePrice", courseBean.price);
                        buyIntent.putExtra("courseDate",courseBean.sk_date);
                    }
                    startActivity(buyIntent);
                } else {
                    CommonUtils.showToast(this, "你还没有登录");
                }
                break;
            // Passes the item's room code to the inherited startRangingActivity. Nothing happens
            // before the details load.
            case R.id.course_detail_location:
                if(courseBean != null){
                    startRangingActivity(courseBean.room_code);
                }
                break;
        }
    }
}
