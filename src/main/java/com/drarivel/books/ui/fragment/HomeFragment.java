/*
 * Home screen fragment that loads a looping, auto-scrolling banner from the server and, for a
 * logged-in user, the first row of their plan table as a one-line ticker. It also offers a search
 * shortcut, a card dialog that shows the stored login name as a QR code, and a daily check-in
 * dialog. Every request goes through MainActivity's apiClient with this fragment as listener.
 * Replies come back to onResult or onFailure, told apart by the tag strings held in the fields.
 * The plan request is sent only after the banner reply arrives, so the two loads always run in
 * that order.
 */
package com.drarivel.books.ui.fragment;

import com.drarivel.books.cache.ServerConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.libs.zxing.QrCodeEncoder;
import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.base.LoopPagerAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.entity.Account;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.entity.gson.HomeBean;
import com.drarivel.books.entity.gson.MyPlanTableBean;
import com.drarivel.books.entity.gson.SignBean;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.BannerDetailsActivity;
import com.drarivel.books.ui.activity.BooksDetailsActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.ui.activity.GoodsDetailsActivity;
import com.drarivel.books.ui.activity.HDDetailsActivity;
import com.drarivel.books.ui.activity.IntegralDetailsActivity;
import com.drarivel.books.ui.activity.SearchActivity;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.FixedSpeedScroller;
import com.drarivel.books.widget.FocusedTextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeFragment extends BaseFragment implements View.OnClickListener,ResultListener{
    private View rootView;
    private ViewPager bannerPager;
    private RelativeLayout searchLayout;
    private ImageView cardImage,signImage;
    /**
     * Filled from the banner reply and read by BannerPagerAdapter, which maps each page position
     * onto it modulo its size.
     */
    private HomeBean bannerData;
    /**
     * Kept so that a successful check-in reply can close the dialog that sent it.
     */
    private AlertDialog signDialog;
    private MainActivity mainActivity;
    /**
     * Tag strings sent with each request and compared in onResult and onFailure to route replies,
     * so the three values must differ from one another.
     */
    private String bannerTag = "home_banner";
    private String signTag = "sign_request";
    private FocusedTextView planText;
    private String planTag = "home_pao_ma_deng";



    /**
     * The host context is taken again in refreshData(), since at construction the fragment may not yet
     * be attached.
     */
    public HomeFragment(){
        context = getActivity();
    }

    /**
     * Inflates the layout once and caches it in rootView, so a re-created view reuses the same
     * tree and the lookups in initViews still find their views.
     */
    @Override
    protected View createContentView() {
        if (rootView == null){
            rootView = CommonUtils.inflateView(R.layout.main_home_fragment);
        }
        return rootView;
    }

    /**
     * Needs rootView to be inflated first, which is why refreshData runs from onViewCreated rather
     * than earlier.
     */
    private void initViews(){
        bannerPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rela_search);
        cardImage = (ImageView) rootView.findViewById(R.id.iv_dian_zi_ka);
        signImage = (ImageView) rootView.findViewById(R.id.iv_user_sign);
        planText = (FocusedTextView) rootView.findViewById(R.id.focused_text);
    }

    private void bindListeners(){
        searchLayout.setOnClickListener(this);
        cardImage.setOnClickListener(this);
        signImage.setOnClickListener(this);
    }

    /**
     * The steps run in order: views and listeners are bound, then the host is read and cast to
     * MainActivity, then the banner request goes out. Any other host activity makes the cast
     * throw. The progress dialog opens only when the network is up, and the banner branches of
     * onResult and onFailure close it.
     */
    @Override
    public void refreshData() {
        initViews();
        bindListeners();
        context = getActivity();
        mainActivity = (MainActivity) context;
        mainActivity.apiClient.getHome(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=banner" , bannerTag, this);
        if (NetworkUtils.isNetworkAvailable(context)){
            mainActivity.showProgressDialog("");
        }
    }


    /**
     * Reloads the banner each time the view is created, because createContentView has already set
     * rootView by this point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView != null) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rela_search:
                startActivity(new Intent(context,SearchActivity.class));
                break;
            case R.id.iv_dian_zi_ka:
                // The card button checks hasLogin(), while the sign button below checks for a
                // non-null current account; either way, a user who is not logged in is sent to
                // LoginActivity.
                if(AccountManager.getInstance(context).hasLogin()){
                    showCardDialog();
                }else {
                    startActivity(new Intent(context,LoginActivity.class));
                }

                break;
            case R.id.iv_user_sign:
                if(AccountManager.getInstance(context).getCurrentAccount() == null ){
                    startActivity(new Intent(context,LoginActivity.class));
                }else {
                    showSignDialog();
                }
                break;

        }
    }

    /**
     * Encodes the stored login name into a 250dp by 250dp QR bitmap. If encoding throws
     * WriterException, the trace is printed and the dialog still opens, with the card number but
     * no image.
     */
    private void showCardDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View view = View.inflate(context,R.layout.activity_dian_zi_ka,null);
        ImageView qrImage = (ImageView) view.findViewById(R.id.iv_dian_zi_ka);
        TextView numberText = (TextView)view.findViewById(R.id.tv_number);
        PreferenceStore store = new PreferenceStore(context);
        // Falls back to an empty string when nothing is stored under this key, and that empty
        // value is both shown and encoded.
        String cardNumber= store.getString("key.account.login.name","");
        numberText.setText("卡号：" + cardNumber);
        QrCodeEncoder encoder = new QrCodeEncoder();
        try {
            Bitmap bitmap = encoder.createQrBitmap(cardNumber,CommonUtils.dpToPx(250.0F),CommonUtils.dpToPx(250.0F));
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Builds a dialog whose header shows the current year and month. Tapping the report view sends
     * a check-in for the current member. The dialog is kept in signDialog, so the sign branch of
     * onResult can cancel it on success.
     */
    private void showSignDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View view = View.inflate(context,R.layout.everyday_sign,null);
        TextView time = (TextView) view.findViewById(R.id.sgin_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        time.setText(format.format(new Date(System.currentTimeMillis())));
        TextView sign = (TextView) view.findViewById(R.id.tv_report_data);
        sign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is read again at tap time rather than when the dialog opens, so a
                // logout in between leads to the error toast instead of a request.
                Account account = AccountManager.getInstance(context).getCurrentAccount();
                if (account != null){
                    String number = account.rows.memberNo;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("memberNo",number);
                    mainActivity.apiClient.checkIn(params,signTag,HomeFragment.this);
                    if (NetworkUtils.isNetworkAvailable(context)){
                        mainActivity.showProgressDialog("");
                    }
                }else {
                    CommonUtils.showToast(context,"签到错误，稍后再试");
                }
            }
        });
        signDialog = builder.create();
        signDialog.setCanceledOnTouchOutside(true);
        signDialog.setView(view, 0, 0, 0, 0);
        signDialog.show();
    }

    /**
     * The three tag checks are independent ifs, so each reply runs only the branch whose tag
     * matches it.
     */
    @Override
    public void onResult(Object result, String tag) {
        if (bannerTag.equals(tag)){
            if (result != null){
                bannerData = (HomeBean) result;
                if (bannerData != null && bannerData.size() > 0){
                    BannerPagerAdapter adapter = new BannerPagerAdapter();
                    bannerPager.setAdapter(adapter);
                    // Starts far from position zero so the user can swipe backwards. With 3
                    // banners the pager opens at item 300, and 300 % 3 = 0 shows the first banner.
                    bannerPager.setCurrentItem(bannerData.size() * 100, false);
                    try {
                        // Swaps the ViewPager's private scroller field (mScroller) for a
                        // FixedSpeedScroller so page changes can be slowed; if the field is not
                        // found the exception is printed, the stock scroller stays and scroller
                        // is still null, so no speed is set.
                        Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                        scrollerField.setAccessible(true);
                        scroller = new FixedSpeedScroller(bannerPager.getContext(),new AccelerateInterpolator());
                        scrollerField.set(bannerPager, scroller);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new task is built for each banner reply, and start() first clears pending
                    // callbacks, so only the newest task keeps running.
                    autoScrollTask = new AutoScrollTask();
                    autoScrollTask.start();
                }
            }
            // The dialog is closed even when the result is null, so a failed parse does not leave
            // the spinner showing.
            mainActivity.dismissProgressDialog();
            // Sends the plan request only after the banner reply, using the member number from
            // preferences, with rows=1 and page=1, so at most one plan row comes back.
            if (AccountManager.getInstance(context).hasLogin()){
                RequestParams params = new RequestParams();
                params.addBodyParameter("memberNo",
                        new PreferenceStore(context).getString("key.account.mumber.number",""));
                params.addBodyParameter("rows","1");
                params.addBodyParameter("page","1");
                mainActivity.apiClient.getMyPlanTable(params,planTag,this);
            }
        }
        if (signTag.equals(tag)){
            if (result != null){
                SignBean bean = (SignBean) result;
                // The dialog closes only on success, but the server message is shown as a toast in
                // both cases.
                if (bean.success){
                    if (signDialog != null && signDialog.isShowing()){
                        signDialog.cancel();
                    }
                }
                CommonUtils.showToast(context,bean.message);
            }
            mainActivity.dismissProgressDialog();
        }
        if (planTag.equals(tag)){
            if (result != null){
                final MyPlanTableBean bean = (MyPlanTableBean)result;
                // An empty type marks an activity row, which shows its date and description and
                // opens HDDetailsActivity. Any other row is a course, which shows des and opens
                // CourseDetailsActivity. If the needed text is empty, the ticker is left as it
                // was.
                if (bean != null && bean.rows.size() > 0){
                    final MyPlanTableBean.RowsBean row = bean.rows.get(0);
                    if (TextUtils.isEmpty(row.type)){
                        if (!TextUtils.isEmpty(row.actDesc)){
                            planText.setVisibility(View.VISIBLE);
                            planText.setText(row.beginDate + "   " + row.actDesc);
                            planText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context,HDDetailsActivity.class);
                                    intent.putExtra("hd_details_id",row.dh);
                                    intent.putExtra("already",true);
                                    startActivity(intent);
                                }
                            });
                        }
                    }else {
                        if (!TextUtils.isEmpty(row.des)){
                            planText.setVisibility(View.VISIBLE);
                            planText.setText(row.des);
                            planText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context,CourseDetailsActivity.class);
                                    intent.putExtra("course.detals",row.id);
                                    intent.putExtra("already",true);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Only banner and sign failures show a toast and close the dialog. A failed plan request
     * changes nothing on screen.
     */
    @Override
    public void onFailure(String tag) {
        if (bannerTag.equals(tag) || signTag.equals(tag)) {
            CommonUtils.showToast(context,"请求失败");
            mainActivity.dismissProgressDialog();
        }
    }

    /* 广告条Adapter*/
    class BannerPagerAdapter extends LoopPagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final HomeBean.BannerBean banner;
            // Maps the looping position onto the real list, so with 3 banners position 301 shows
            // index 1.
            banner = bannerData.get(position % bannerData.size());
            // The image URL is the host, port 8083 and the banner's imgurl path joined together,
            // so imgurl is expected to start with a slash.
            mainActivity.apiClient.displayImage(imageView, ServerConfig.HOST + ":8083" + banner.imgurl);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 to 6 each open a different details screen, passing banner.url under
                    // that screen's own extra key. Any other type makes the tap do nothing.
                    if (banner.type == 1){
                        Intent intent = new Intent(context,BannerDetailsActivity.class);
                        intent.putExtra("banner",banner.url);
                        startActivity(intent);
                    }else if (banner.type == 2){
                        Intent intent = new Intent(context,BooksDetailsActivity.class);
                        intent.putExtra("book_id",banner.url);
                        startActivity(intent);
                    }else if (banner.type == 3){
                        Intent intent = new Intent(context,GoodsDetailsActivity.class);
                        intent.putExtra("details_id",banner.url);
                        startActivity(intent);
                    }else if (banner.type == 4){
                        Intent intent = new Intent(context,HDDetailsActivity.class);
                        intent.putExtra("hd_details_id",banner.url);
                        startActivity(intent);
                    }else if (banner.type == 5){
                        Intent intent = new Intent(context,CourseDetailsActivity.class);
                        intent.putExtra("course.detals",banner.url);
                        startActivity(intent);
                    }else if (banner.type == 6){
                        Intent intent = new Intent(context,IntegralDetailsActivity.class);
                        intent.putExtra("jifen.details",banner.url);
                        startActivity(intent);
                    }
                }
            });
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Pressing a banner pauses the auto-scroll by clearing every pending callback
                    // on the shared app handler. Lifting or cancelling the touch reposts the task
                    // after 3 seconds. Returning false lets the click listener still fire.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            CommonUtils.getAppHandler().removeCallbacksAndMessages(null);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            CommonUtils.getAppHandler().postDelayed(autoScrollTask, 3000);
                            break;
                    }
                    return false;
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }
    /**
     * Stays null unless the reflective swap in onResult succeeds, and AutoScrollTask checks for
     * that before setting a duration.
     */
    private FixedSpeedScroller scroller;
    private AutoScrollTask autoScrollTask;


    /**
     * Moves the banner forward one page every 5 seconds by posting itself back onto the app
     * handler.
     */
    class AutoScrollTask implements Runnable {

        /**
         * removeCallbacksAndMessages(null) clears every pending callback and message on the shared
         * handler, not just this task's, before the first run is posted.
         */
        public void start() {
            CommonUtils.getAppHandler().removeCallbacksAndMessages(null);
            CommonUtils.getAppHandler().postDelayed(this, 5000);
        }

        @Override
        public void run() {
            // Moves to the next item without wrapping, since the loop adapter maps any position
            // back onto the list. The task then reposts itself, so it keeps running until the
            // handler's callbacks are cleared.
            int currentItem = bannerPager.getCurrentItem();
            currentItem++;
            bannerPager.setCurrentItem(currentItem);
            if (scroller != null) {
                scroller.setDuration(700);
            }
            CommonUtils.getAppHandler().postDelayed(this, 5000);
        }
    }

}
