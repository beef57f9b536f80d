/*
 * Runs the account page of the main screen. It shows either a logged-in panel or a not-logged-in
 * panel, fills in the member's name, photo, level and card counts, and sends taps to other
 * screens. refreshData binds the views and, for a logged-in member, asks the host MainActivity's
 * apiClient for the latest points. That response arrives in onResult and triggers a second request
 * for messages, whose newer entries are counted into a badge. The wifi icon opens a progress
 * dialog, switches wifi on in a worker thread, and then uses handler messages 121 and 122 to load
 * a server-supplied URL in the WebView and close the dialog.
 */
package com.drarivel.books.ui.fragment;

import com.drarivel.books.cache.ServerConfig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.WifiHelper;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.MessageBean;
import com.drarivel.books.entity.gson.NewNumberBean;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.DZXPActivity;
import com.drarivel.books.ui.activity.DianZiJuanActivity;
import com.drarivel.books.ui.activity.MessageActivity;
import com.drarivel.books.ui.activity.MyPrivilegeActivity;
import com.drarivel.books.ui.activity.MySettingActivity;
import com.drarivel.books.ui.activity.SharedActivity;
import com.drarivel.books.ui.activity.cperson.PersonExpenseActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoActivity;
import com.drarivel.books.ui.activity.cperson.PersonIntegralActivity;
import com.drarivel.books.widget.RoundImageView;

/**
 * The fragment is the click listener for all its views and the ResultListener for both apiClient
 * requests; the response tag tells the two requests apart.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener,ResultListener{
    private View rootView;
    private RoundImageView userIcon;//用户头像
    private TextView userNameView;//用户名称
    private ImageView levelIcon;//用户等级图标
    private TextView levelText;//用户等级
    private ImageView messageIcon;//消息图标
    private TextView messageNumberView;//消息通知数量
    
    private RelativeLayout hasLoginLayout;  //已经登录的layout
    private RelativeLayout notLoginLayout; //未登录的layout
    private ImageView notLoginWifiIcon;//开启wifi图标

    private LinearLayout integralCard;//用户积分卡
    private LinearLayout expenseCard;
    private LinearLayout bookCard;
    private TextView integralNumView;//积分数量
    private TextView expenseNumView;//消费卡
    private TextView bookNumView;//我的图书
    private LinearLayout levelLayout; //等级
    
    private RelativeLayout orderLayout;
    private RelativeLayout dzjLayout;//电子券
    private RelativeLayout recommendLayout;//分享
    private RelativeLayout settingLayout;//设置
    private RelativeLayout privilegeLayout;//特权

    private PreferenceStore preferences;//偏好存储
    private ProgressDialog progressDialog;//进度条
    private ImageView wifiIcon;//WiFi图标
    private WebView webView;
    private WifiHelper wifiHelper;

    /**
     * These tags are passed to apiClient and compared in onResult and onFailure, so the two values
     * must stay different.
     */
    private String newNumberTag = "new_number_info";
    private String newMessageTag = "new_one_message";

    public MyFragment() {
        context = getActivity();
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the wifi worker thread posts here instead of touching the WebView or dialog itself.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 121) {//openWifi
                // 10000 is passed to HttpUtils as the connection timeout in milliseconds.
                new HttpUtils(10000).send(HttpRequest.HttpMethod.GET,
                        ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=shangwang",
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The response body is used as the page URL. Only a non-empty body
                                // is loaded, and only then is message 122 scheduled, so after an
                                // empty body or a failure the dialog stays until the user cancels
                                // it.
                                String url = responseInfo.result;
                                if(!TextUtils.isEmpty(url)){
                                    webView.loadUrl(url);
                                    // Waits one second after starting the page load before closing
                                    // the dialog.
                                    handler.sendEmptyMessageDelayed(122,1000);
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) { }
                        });
            }
            if(msg.what == 122){ //关闭进度条
                // Closes whichever dialog showWifiDialog created most recently, because that
                // method replaces the field on every call.
                progressDialog.cancel();
            }
        }
    };

    @Override
    protected View createContentView() {
        // Inflates only once and then returns the same tree, so view references found by initViews
        // stay valid across later calls.
        if (rootView == null) {
            rootView = CommonUtils.inflateView(R.layout.main_my_fragment);
        }
        return rootView;
    }


    /**
     * Looks up every view under rootView, so createContentView must already have run. refreshData
     * calls this again on every refresh and replaces each field.
     */
    private void initViews() {
        notLoginLayout = (RelativeLayout) rootView.findViewById(R.id.rela_not_login);
        notLoginWifiIcon = (ImageView) rootView.findViewById(R.id.not_login_open_wifi);
        hasLoginLayout = (RelativeLayout) rootView.findViewById(R.id.rela_has_login);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.lienar_deng_ji);
        wifiIcon = (ImageView) rootView.findViewById(R.id.iv_open_wifi);
        messageIcon = (ImageView) rootView.findViewById(R.id.message);
        messageNumberView = (TextView) rootView.findViewById(R.id.message_number);
        userIcon = (RoundImageView) rootView.findViewById(R.id.user_icon);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        levelText = (TextView) rootView.findViewById(R.id.text_deng_ji);//等级
        levelIcon = (ImageView) rootView.findViewById(R.id.user_deng_ji);//等级icon
        integralCard = (LinearLayout) rootView.findViewById(R.id.account_integral_card);//积分卡
        expenseCard = (LinearLayout) rootView.findViewById(R.id.account_expense_card);//消费卡
        bookCard = (LinearLayout) rootView.findViewById(R.id.account_book_card);//图书卡
        integralNumView = (TextView) rootView.findViewById(R.id.account_integral_num);
        expenseNumView = (TextView) rootView.findViewById(R.id.account_expense_num);
        bookNumView = (TextView) rootView.findViewById(R.id.account_book_num);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.rela_user_order);
        dzjLayout = (RelativeLayout) rootView.findViewById(R.id.rela_user_dzj);
        recommendLayout = (RelativeLayout) rootView.findViewById(R.id.rela_user_recommend);
        privilegeLayout = (RelativeLayout) rootView.findViewById(R.id.rela_user_privilege);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.rela_user_setting);
        webView = (WebView) rootView.findViewById(R.id.wifi_webview);
    }

    /**
     * Every registered view goes to onClick, which switches on the view id; a new clickable view
     * needs both a line here and a case there.
     */
    private void setListeners() {
        notLoginLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        integralCard.setOnClickListener(this);
        expenseCard.setOnClickListener(this);
        bookCard.setOnClickListener(this);
        wifiIcon.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        dzjLayout.setOnClickListener(this);
        privilegeLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        notLoginWifiIcon.setOnClickListener(this);
    }



    // 更新登录状态
    private void updateLoginState() {
        // The two panels are exclusive: one is always GONE while the other is VISIBLE.
        if (isLoggedIn()) {
            notLoginLayout.setVisibility(View.GONE);
            hasLoginLayout.setVisibility(View.VISIBLE);
        } else {
            hasLoginLayout.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    //因为路径在，所以就加载图片
    private void loadUserPhoto() {
        // An empty stored path, or a file that BitmapFactory cannot decode, leaves the current
        // image in place.
        String imgPath = preferences.getString("key.person.info.photo", "");
        if (!TextUtils.isEmpty(imgPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap != null) {
                userIcon.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void refreshData() {
        // Takes the context from the host activity again, and later code casts it to MainActivity,
        // so this fragment depends on that host.
        context = getActivity();
        preferences = new PreferenceStore(context);
        initViews();
        setListeners();
        //更新登录状态
        updateLoginState();
        // Only a logged-in member triggers the points request; its answer comes back through
        // onResult under newNumberTag.
        if(isLoggedIn()){
            loadUserPhoto();
            String name = preferences.getString("key.account.mumber.name", "");
            if(!TextUtils.isEmpty(name)){
                userNameView.setText("姓名：" + name);
            }
            MainActivity activity = (MainActivity) context;
            RequestParams params = new RequestParams();
            // The member number comes from preferences and is an empty string when none is stored.
            params.addBodyParameter("memberNo",preferences.getString("key.account.mumber.number", ""));
            activity.apiClient.queryLatestPoints(params, newNumberTag,this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 66 is handled in onActivityResult to refresh the panels and fill in the
            // returned account data.
            case R.id.rela_not_login:
                Intent notLogin = new Intent(context,LoginActivity.class);
                startActivityForResult(notLogin,66);
                break;
            // The wifi icon on the not-logged-in panel only shows a toast.
            case R.id.not_login_open_wifi:
                CommonUtils.showToast(context,"你还没有登录");
                break;
            case R.id.iv_open_wifi:
                // The dialog is shown on the calling thread before the worker starts. Message 121
                // is posted one second later only if enableWifi returns true; otherwise the dialog
                // stays until the user dismisses it.
                showWifiDialog();
                new Thread(){
                    @Override
                    public void run() {
                        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        wifiHelper = new WifiHelper(manager);
                        if (wifiHelper.enableWifi()) {
                            handler.sendEmptyMessageDelayed(121,1000);
                        }
                    }
                }.start();
                break;
            case R.id.message:
                // Hides the unread badge on opening the message screen; it only shows again when
                // onResult counts new messages.
                messageNumberView.setVisibility(View.INVISIBLE);
                Intent intentMessage = new Intent(context,MessageActivity.class);
                startActivity(intentMessage);
                break;
            // Request code 77 makes onActivityResult reload the photo from preferences.
            case R.id.user_icon:
                Intent intent = new Intent(context,PersonInfoActivity.class);
                startActivityForResult(intent,77);
                break;
            case R.id.account_integral_card:
                Intent integral = new Intent(context,PersonIntegralActivity.class);
                startActivity(integral);
                break;
            case R.id.account_expense_card:
                // The expense card and the book card open the same activity; the int extra "name"
                // is the only difference (1 here, 2 for the book card).
                Intent expense = new Intent(context,PersonExpenseActivity.class);
                expense.putExtra("name",1);
                startActivity(expense);
                break;
            case R.id.account_book_card:
                Intent book = new Intent(context,PersonExpenseActivity.class);
                book.putExtra("name",2);
                startActivity(book);
                break;
            // This entry and the three after it check the login state on every tap and show a
            // toast instead of opening the screen when the member is not logged in.
            case R.id.rela_user_order:
                if(isLoggedIn()){
                    Intent intentDZ = new Intent(context,DZXPActivity.class);
                    startActivity(intentDZ);
                }else{
                    CommonUtils.showToast(context,"你还没有登录");
                }
                break;
            case R.id.rela_user_dzj:
                if(isLoggedIn()){
                    Intent intentDZJ = new Intent(context,DianZiJuanActivity.class);
                    startActivity(intentDZJ);
                }else{
                    CommonUtils.showToast(context,"你还没有登录");
                }
                break;
            case R.id.rela_user_recommend:
                if(isLoggedIn()){
                    Intent intentShare = new Intent(context,SharedActivity.class);
                    startActivity(intentShare);
                }else{
                    CommonUtils.showToast(context,"你还没有登录");
                }
                break;
            case R.id.rela_user_privilege:
                if(isLoggedIn()){
                    Intent intentTq = new Intent(context,MyPrivilegeActivity.class);
                    startActivity(intentTq);
                }else{
                    CommonUtils.showToast(context,"你还没有登录");
                }
                break;
            case R.id.rela_user_setting:
                if(isLoggedIn()){
                    Intent intentSetting = new Intent(context,MySettingActivity.class);
                    // Request code 88 makes onActivityResult re-check the login state, so a change
                    // made in settings shows up in the panels.
                    startActivityForResult(intentSetting,88);
                }else{
                    CommonUtils.showToast(context,"你还没有登录");
                }
                break;
            default:
                break;
        }
    }

    // 判断是登录
    private boolean isLoggedIn() {
        // The getInstance return value is discarded; the answer comes from the static hasLogin
        // call.
        AccountManager.getInstance(context);
        return AccountManager.hasLogin();
    }

    private void showWifiDialog() {
        // A new dialog is built on every call and stored in the field that message 122 cancels.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setTitle("小贴士");
        progressDialog.setMessage("正在连接WiFi...请稍等。");
        progressDialog.show();
    }

    /**
     * 页面回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen returns its data as string extras: name, level (dj) and the three card
        // counts.
        if (requestCode == 66) {
            updateLoginState();
            if(data != null){
                String name = data.getStringExtra("name");
                String dj = data.getStringExtra("dj");
                String jifen = data.getStringExtra("jifen");
                String xfk = data.getStringExtra("xfk");
                String tsk = data.getStringExtra("tsk");

                if(!TextUtils.isEmpty(name)){
                    userNameView.setText("姓名：" + name);
                }
                if(!TextUtils.isEmpty(dj)){
                    try{
                        // The level is parsed as a float and truncated. For example, "12345.6"
                        // gives 12345, which is over 10000, so it shows the second icon and
                        // "等级(12345)". "500" shows the first icon and "等级(500/10000)".
                        int level = (int)Float.parseFloat(dj);
                        if(level > 10000){
                            levelIcon.setImageResource(R.mipmap.deng_ji_icon2);
                            levelText.setText("等级(" +level +")");
                        }else{
                            levelIcon.setImageResource(R.mipmap.deng_ji_icon1);
                            levelText.setText("等级(" + level + "/10000)");
                        }

                    }catch (Exception e){
                        // If parsing fails, the raw level text is shown and the icon is left
                        // unchanged.
                        System.out.println(e.getMessage());
                        levelText.setText("等级:" + dj);
                    }
                }

                // Unlike the name and level, the three counts are set without an empty check.
                integralNumView.setText(jifen);
                expenseNumView.setText(xfk);
                bookNumView.setText(tsk);
            }
        }
        // Request code 77 comes from the profile screen, where the stored photo path may have
        // changed.
        if(requestCode == 77){
            loadUserPhoto();
        }
        // Request code 88 comes from the settings screen; only the panel visibility is refreshed
        // here.
        if(requestCode == 88){
            updateLoginState();
        }
    }

    @Override
    public void onResult(Object result, String tag) {
        // Points response: uses the same level text rules as onActivityResult but leaves the level
        // icon as it is, and only non-empty counts replace the shown ones.
        if(newNumberTag.equals(tag)){
            if(result != null){
                NewNumberBean bean = (NewNumberBean) result;
                if(bean.success && bean.rows != null){
                    NewNumberBean.RowsBean numbers = bean.rows;
                    if(!TextUtils.isEmpty(numbers.dj)){
                        try{
                            int level = (int)Float.parseFloat(numbers.dj);
                            if(level > 10000){
                                levelText.setText("等级(" +level +")");
                            }else{
                                levelText.setText("等级(" + level + "/10000)");
                            }
                        }catch (Exception e){
                            System.out.println(e.getMessage());
                            levelText.setText("等级:" + numbers.dj);
                        }
                    }
                    if(!TextUtils.isEmpty(numbers.jifen)){
                        integralNumView.setText(numbers.jifen);
                    }
                    if(!TextUtils.isEmpty(numbers.xfk)) {
                        expenseNumView.setText(numbers.xfk);
                    }
                    if(!TextUtils.isEmpty(numbers.tsk)){
                        bookNumView.setText(numbers.tsk);
                    }
                }
            }
            // The message request is chained here after every points response, even when the
            // result is null or unsuccessful. It does not run after a points failure, because
            // onFailure does not chain it.
            MainActivity activity = (MainActivity) context;
            activity.apiClient.getMessages(newMessageTag, this);
        }
        if(newMessageTag.equals(tag)){
            if(result != null){
                MessageBean bean = (MessageBean) result;
                if(bean != null && bean.size() > 0){
                    // This local store shadows the field of the same name and reads the same
                    // preferences.
                    PreferenceStore preferences = new PreferenceStore(context);
                    // The stored time defaults to 0, so when nothing has been stored, every
                    // message with an all-digit time counts as new.
                    long time = preferences.getLong("new_message_time", 0L);
                    int count = 0;
                    for (int i = 0;i < bean.size();i++){
                        MessageBean.Bean message = bean.get(i);
                        String messageTime = message.time;
                        // Counts only non-empty, all-digit times greater than the stored one. For
                        // example, with a stored time of 1000, the times "900", "1500" and "abc"
                        // give a count of 1.
                        if(!TextUtils.isEmpty(messageTime) && TextUtils.isDigitsOnly(messageTime) && Long.parseLong(messageTime) > time){
                            count ++;
                        }
                    }
                    // A count of zero leaves the badge in whatever state it already had.
                    if(count > 0){
                        messageNumberView.setVisibility(View.VISIBLE);
                        messageNumberView.setText("" + count);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String tag) {
        // Only a failed points request shows a toast; a failed message request is ignored.
        if(newNumberTag.equals(tag)){
            CommonUtils.showToast(context,"请求错误");
        }
    }
}
