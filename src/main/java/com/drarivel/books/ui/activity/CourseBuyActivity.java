/*
 * Confirms an order either for one course described by intent extras or for the courses selected
 * in ShoppingCart, then pays by balance, WeChat Pay or Alipay. initData builds courseIds and the
 * list adapter, the three payment rows set payMethod, and the confirm button works out the name
 * and total and branches on payMethod. Balance payment calls submitPay directly after a password
 * dialog. The two third-party paths first fetch signed parameters from apiClient and launch the
 * SDK, then call submitPay only after the SDK's success signal arrives through payHandler or
 * payResultReceiver. Every server reply returns through onResult, matched by request tag.
 */
package com.drarivel.books.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.ShoppingBean;
import com.drarivel.books.entity.ShoppingCart;
import com.drarivel.books.entity.gson.CourseListBean;
import com.drarivel.books.entity.gson.PublicBean;
import com.drarivel.books.entity.gson.WeiXinPay;
import com.drarivel.books.pay.PayConstants;
import com.drarivel.books.pay.PayResultParser;
import com.drarivel.books.pay.PayUtils;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.NoScroListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：确认订单页面，可以传一门课程，也可以传多门课程
 */
public class CourseBuyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used when a payment is submitted, to read the member number.
     */
    private PreferenceStore settings;
    private ImageView backImage;    //返回按钮
    private TextView titleText;        //标题文字

    /**
     * Stays -1 until a payment row is tapped; onClick sets it to 1 for balance, 2 for WeChat and 3
     * for Alipay.
     */
    private int payMethod = -1;    //支付方式
    private RelativeLayout yuELayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout alipayLayout;
    private ImageView yuECheck;
    private ImageView weixinCheck;
    private ImageView alipayCheck;
    private IWXAPI wxApi;           //微信客户端API
    private NoScroListView courseListView;  //课程列表
    /**
     * Decides where the courses come from, which adapter shows them, and which endpoint submitPay
     * calls.
     */
    private boolean isOneCourse;            //是否是一门课程，true只购买一门，false即多门课程
    /**
     * Filled only in single-course mode; in cart mode it stays empty, and it is set to null in
     * onDestroy.
     */
    private ArrayList<CourseListBean.ItemBean> courseList;
    private TextView confirmButton;     //确认支付按钮
    /**
     * The prepare tags carry the replies that hold third-party SDK parameters. The result tags
     * carry the server's answer after a third-party payment has succeeded.
     */
    private String yuERequestTag = "";   //余额支付请求标识
    private String weixinPrepareTag = "wei_xin_prepare_reqid";
    private String weixinResultTag = "wei_xin_result_reqid";
    private String alipayPrepareTag = "ali_prepare_reqid";
    private String alipayResultTag = "ali_result_reqid";

    /**
     * One course id in single mode, or the cart's course codes joined by ';' in cart mode.
     */
    private String courseIds;
    /**
     * The raw price string from the intent; it is set only in single-course mode and is shown
     * as-is in the balance dialog.
     */
    private String coursePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_buy);
        settings = new PreferenceStore(this);
        initTitleBar();
        initViews();
        bindClickListeners();
        initData();
        // Registering in onCreate puts the WeChat result receiver in place before any payment can
        // start.
        registerWxPay();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        yuELayout = (RelativeLayout) findViewById(R.id.rela_yue_e);
        weixinLayout = (RelativeLayout) findViewById(R.id.rela_wei_xin);
        alipayLayout = (RelativeLayout) findViewById(R.id.rela_zhi_fu_bao);
        yuECheck = (ImageView) findViewById(R.id.iv_yu_e_checked);
        weixinCheck = (ImageView) findViewById(R.id.iv_wei_xin_checked);
        alipayCheck = (ImageView) findViewById(R.id.iv_zhi_fu_bao_checked);
        confirmButton = (TextView) findViewById(R.id.course_confirm_buy);
        courseListView = (NoScroListView) findViewById(R.id.course_buy_listview);
    }

    /**
     * 绑定点击事件监听器
     */
    private void bindClickListeners() {
        yuELayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 初始化传递过来的数据，课程名称、价格等
     */
    private void initData() {
        courseList = new ArrayList<>();
        Intent intent = getIntent();
        // Without the extra this defaults to false, which takes the shopping-cart path.
        isOneCourse = intent.getBooleanExtra("isOneCourse", false);
        if (isOneCourse) {//如果是一门课程
            courseIds = intent.getStringExtra("courseId");
            String courseName = intent.getStringExtra("courseName");
            String courseAddress = intent.getStringExtra("courseAdds");
            String courseDate = intent.getStringExtra("courseDate");
            coursePrice = intent.getStringExtra("coursePrice");
            // The single course is wrapped in an ItemBean so that it can go through the same list
            // view as cart rows.
            CourseListBean.ItemBean course = new CourseListBean.ItemBean();
            course.name = courseName;
            course.room = courseAddress;
            course.price = coursePrice;
            course.sk_date = courseDate;
            courseList.add(course);
            CourseAdapter adapter = new CourseAdapter(courseList);
            courseListView.setAdapter(adapter);
        } else {//多门课程
            List<ShoppingBean.RowsBean> selectData = ShoppingCart.getInstance().getSelectData();
            StringBuffer courseCodeBuff = new StringBuffer();

            // Codes are joined without a trailing separator, so A, B and C give "A;B;C". An empty
            // selection gives an empty string.
            for(int i=0;i<selectData.size();i++){

                if (i==selectData.size()-1){
                    courseCodeBuff.append(selectData.get(i).courseCode);
                }else {
                    courseCodeBuff.append(selectData.get(i).courseCode + ";");
                }
            }

            courseIds = courseCodeBuff.toString();

            ShoppingAdapter adapter = new ShoppingAdapter(selectData);
            courseListView.setAdapter(adapter);
        }
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // courseList is cleared and set to null here, which is why onClick checks it for null
        // before reading it.
        courseList.clear();
        courseList = null;
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each payment row shows only its own check mark and records its code in payMethod.
            case R.id.rela_wei_xin://微信支付
                yuECheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.VISIBLE);
                alipayCheck.setVisibility(View.INVISIBLE);
                payMethod = 2;
                break;
            case R.id.rela_zhi_fu_bao://支付宝支付
                yuECheck.setVisibility(View.INVISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                alipayCheck.setVisibility(View.VISIBLE);
                payMethod = 3;
                break;
            case R.id.rela_yue_e://余额支付
                yuECheck.setVisibility(View.VISIBLE);
                weixinCheck.setVisibility(View.INVISIBLE);
                alipayCheck.setVisibility(View.INVISIBLE);
                payMethod = 1;
                break;
            case R.id.course_confirm_buy://确认支付,代表可以提交订单，到支付页面
                // Login is checked first, so neither the total nor the payment method is looked at
                // for a logged-out user.
                if (!AccountManager.getInstance(this).hasLogin()) {
                    CommonUtils.showToast(this, "你还没有登录，请先登录");
                    return;
                }

                String courseName = "";
                float price = 0;
                if (isOneCourse) {
                    if (courseList != null) {
                        CourseListBean.ItemBean item = courseList.get(0);
                        courseName = item.name;
                        price = Float.parseFloat(item.price);
                    }
                } else {
                    // The cart is read again at this point, so the total reflects the current
                    // selection rather than what was shown at initData.
                    List<ShoppingBean.RowsBean> selectData = ShoppingCart.getInstance().getSelectData();
                    float money = 0;
                    try {
                        // The running sum goes into price, so prices "30" and "45.5" give 75.5,
                        // and an empty cart leaves price at 0. Any price that cannot be parsed
                        // ends the click in the catch before any payment starts.
                        for (int i = 0; i < selectData.size(); i++) {
                            ShoppingBean.RowsBean item = selectData.get(i);
                            money += Float.parseFloat(item.price);
                            price = money;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }

                switch (payMethod) {
                    case -1://提示用户还没有选择支付方式
                        Toast.makeText(this, "你还没有选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                    case 1: //类型 1 余额支付 非1 代表不同的第三方
                        //展示余额支付dialog
                        showBalancePayDialog();
                        break;
                    case 2://微信支付
                        // WeChat takes the amount in cents: 75.5 × 100 gives 7550. Rounding stops
                        // float error from knocking a cent off, as truncation could.
                        apiClient.getWeixinPayParams(courseName, Math.round(price * 100), weixinPrepareTag, this);
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            showProgressDialog("");
                        }
                        break;
                    case 3://支付宝支付
                        // Alipay gets the price unscaled, and its signed order string comes back
                        // under alipayPrepareTag.
                        apiClient.getAlipaySign(courseName, price, "", alipayPrepareTag, this);
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            showProgressDialog("");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 显示余额支付dialog
     */
    private void showBalancePayDialog() {
        // The dialog shows the amount, takes the payment password, and links to the screen that
        // sets that password.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        //引入自定义的dialog布局
        View layout = View.inflate(this, R.layout.course_yu_e_buy, null);
        TextView payMoney = (TextView) layout.findViewById(R.id.pay_money);
        TextView textSetPwd = (TextView) layout.findViewById(R.id.text_set_pwd);
        textSetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到设置支付密码页面
                Intent intent = new Intent(CourseBuyActivity.this, FixPayPwdActivity.class);
                startActivity(intent);
            }
        });

        if (isOneCourse) {
            payMoney.setText(coursePrice + "");
        } else {
            // The total is summed again and setText runs inside the loop, so the text ends on the
            // full sum. If a price cannot be parsed, the last partial sum, or the layout's default
            // text, stays on screen.
            List<ShoppingBean.RowsBean> selectData = ShoppingCart.getInstance().getSelectData();
            float money = 0;
            try {
                for (int i = 0; i < selectData.size(); i++) {
                    ShoppingBean.RowsBean item = selectData.get(i);
                    money += Float.parseFloat(item.price);
                    payMoney.setText(money + "");
                }
            } catch (Exception e) {
                // 价格无法解析时仍然显示dialog
            }
        }

        final EditText editText = (EditText) layout.findViewById(R.id.pay_password);
        Button payConfirm = (Button) layout.findViewById(R.id.pay_confirm);
        Button payCancel = (Button) layout.findViewById(R.id.pay_cancel);
        // The inner views are looked up before the dialog is created, which works because the
        // layout was inflated by hand.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();
        payConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editText.getText().toString().trim();
                // An empty password shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(password)) {
                    CommonUtils.showToast(CourseBuyActivity.this, "密码不能为空");
                    return;
                }
                // The dialog closes at once; the outcome arrives later in onResult as a toast.
                submitPay(yuERequestTag, "", password);
                alertDialog.cancel();
            }
        });
        payCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * 提交支付
     */
    private void submitPay(String requestTag, String payType, String cardPass) {
        // memberNo, courseIds and payType are posted for every call. Single-course mode goes to
        // enrollCourse and cart mode to payCourse, and the reply returns under requestTag.
        RequestParams params = new RequestParams();
        params.addBodyParameter("memberNo", settings.getString("key.account.mumber.number", ""));
        //课程的id列表，多条中间用;隔开
        params.addBodyParameter("", courseIds);
        //支付类型
        params.addBodyParameter("payType", payType);
        if (payType.equals("")) {
            params.addBodyParameter("cardPass", cardPass);
        }
        if (isOneCourse) {
            apiClient.enrollCourse(params, requestTag, this);
        } else {
            apiClient.payCourse(params, requestTag, this);
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("");
        }
    }

    @Override
    public void onResult(Object result, String requestTag) {
        // The balance and both result tags only show the server message. The prepare tags hand
        // their payload to the matching SDK launcher.
        if (yuERequestTag.equals(requestTag)) {
            if (result != null) {
                PublicBean bean = (PublicBean) result;
                CommonUtils.showToast(this, bean.message);
            }
            dismissProgressDialog();
        }
        if (weixinPrepareTag.equals(requestTag)) {
            if (result != null) {
                // The spinner is dismissed right after the WeChat app is asked to open; the
                // payment outcome comes later through payResultReceiver.
                WeiXinPay weiXinPay = (WeiXinPay) result;
                startWeixinPay(weiXinPay);
            }
            dismissProgressDialog();
        }
        if (weixinResultTag.equals(requestTag)) {
            if (result != null) {
                PublicBean bean = (PublicBean) result;
                CommonUtils.showToast(this, bean.message);
            }
            dismissProgressDialog();
        }
        if (alipayPrepareTag.equals(requestTag)) {
            if (result != null) {
                // The Alipay prepare reply is a plain String holding the signed order info passed
                // to the SDK.
                String message = (String) result;
                launchAliPay(message);
            }
            dismissProgressDialog();
        }
        if (alipayResultTag.equals(requestTag)) {
            if (result != null) {
                PublicBean bean = (PublicBean) result;
                CommonUtils.showToast(this, bean.message);
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(String requestTag) {
    }

    /**
     * This code goes to PayUtils.payAsync with payHandler, and handleMessage acts only on messages
     * whose what equals it.
     */
    private final int payRequestCode = 15;   //支付宝
    /**
     * 支付宝支付返回的结果，
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case payRequestCode:
                    if (msg.obj != null) {
                        // Any resultStatus other than "9000" is dropped without a message, so the
                        // server is told only about successful payments.
                        String resultStatus = new PayResultParser((String) msg.obj).getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            submitPay(alipayResultTag, "", "");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 展示支付宝支付
     */
    private void launchAliPay(final String payInfo) {
        // Errors while starting Alipay are printed and then swallowed, so the user sees no toast.
        try {
            PayUtils.payAsync(payInfo, this, payHandler, payRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册微信支付监听器
     */
    private void registerWxPay() {
        // The receiver only accepts this action from senders that hold the given permission, which
        // is how registerReceiver's broadcastPermission argument works.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drarivel.books.WXPayEntryActivity");
        registerReceiver(payResultReceiver, intentFilter, "com.drarivel.books.permission.PAY_RESULT", null);
        // 将该app注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, "");
        String wxAppId = "";
        wxApi.registerApp(wxAppId);
    }

    /**
     * 启动微信支付界面
     */
    private void startWeixinPay(WeiXinPay wxBean) {
        // Each server-signed field is copied into the SDK request without change, except the
        // timestamp, which is turned into a String.
        PayReq req = new PayReq();
        req.appId = wxBean.appid;
        req.partnerId = wxBean.partnerid;
        req.prepayId = wxBean.prepayid;
        req.nonceStr = wxBean.noncestr;
        req.timeStamp = wxBean.timestamp + "";
        req.packageValue = wxBean.packageX;
        req.sign = wxBean.sign;

        // The shared PayConstants.requestCode is set to 1 only when the WeChat app accepted the
        // request; the receiver checks it before confirming with the server.
        if (wxApi.sendReq(req)) {
            PayConstants.requestCode = 1;
        } else {
            CommonUtils.showToast(this, "微信启动失败");
        }
    }

    /**
     * 微信支付结果回调监听
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself after the first matching broadcast, so it handles at
            // most one WeChat result per instance of this screen.
            if (intent.getAction().equals("com.drarivel.books.WXPayEntryActivity")) {
                if (PayConstants.requestCode == 1) {
                    submitPay(weixinResultTag, "", "");
                }
                unregisterReceiver(payResultReceiver);
            }
        }
    };

    /**
     * 多门课程适配器
     */
    class ShoppingAdapter extends ListAdapter<ShoppingBean.RowsBean> {

        /**
         * Shows cart rows; the address field is hidden because cart rows do not fill it.
         */
        public ShoppingAdapter(List<ShoppingBean.RowsBean> datas) {
            super(datas);
        }

        @Override
        public View createItemView(int position, View convertView) {
            CourseItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(CourseBuyActivity.this, R.layout.course_buy_item, null);
                holder = new CourseItemHolder();
                convertView.setTag(holder);

                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.courseTime = (TextView) convertView.findViewById(R.id.course_time);
                holder.courseAddress = (TextView) convertView.findViewById(R.id.course_address);
                holder.coursePriceText = (TextView) convertView.findViewById(R.id.course_price);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }

            ShoppingBean.RowsBean item = getItem(position);
            if (!TextUtils.isEmpty(item.courseName)) {
                holder.courseName.setText(item.courseName);
            }

            holder.courseAddress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.skDate)) {
                holder.courseTime.setText("" + item.skDate);
            }
            // The price is set on every bind, even when it is empty.
            holder.coursePriceText.setText("" + item.price);
            return convertView;
        }
    }

    /**
     * 单门课程适配器
     */
    class CourseAdapter extends ListAdapter<CourseListBean.ItemBean> {

        /**
         * Shows the single course, reading courseList directly by position rather than through
         * getItem.
         */
        public CourseAdapter(List<CourseListBean.ItemBean> datas) {
            super(datas);
        }

        @Override
        public View createItemView(int position, View convertView) {
            CourseItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(CourseBuyActivity.this, R.layout.course_buy_item, null);
                holder = new CourseItemHolder();
                convertView.setTag(holder);

                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.courseTime = (TextView) convertView.findViewById(R.id.course_time);
                holder.courseAddress = (TextView) convertView.findViewById(R.id.course_address);
                holder.coursePriceText = (TextView) convertView.findViewById(R.id.course_price);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }
            CourseListBean.ItemBean item = courseList.get(position);
            if (!TextUtils.isEmpty(item.name)) {
                holder.courseName.setText(item.name);
            }
            // The date and room are only written when they are present, so a recycled view could
            // keep earlier text; with one row, none is recycled.
            if (!TextUtils.isEmpty(item.sk_date)) {
                holder.courseTime.setText("" + item.sk_date);
            }
            if (!TextUtils.isEmpty(item.room)) {
                holder.courseAddress.setText("" + item.room);
            }
            holder.coursePriceText.setText("" + item.price);
            return convertView;
        }
    }

    /**
     * 课程条目holder
     */
    class CourseItemHolder {
        /**
         * Used by both adapters, because both inflate the same course_buy_item layout.
         */
        TextView courseName;
        TextView courseTime;
        TextView courseAddress;
        TextView coursePriceText;
    }
}
