/*
 * Shows a full-screen home menu that slides up from the bottom once its layout is measured, under
 * a date header built from the current time. Each menu entry starts another screen and finishes
 * this one. The storage and location entries start RangingActivity with a Bundle whose flags come
 * from the "is_receive_massage" preference read in onCreate. The cancel area and the back key run
 * the exit slide, which finishes the activity when it ends. Every finish goes through the
 * overridden finish, so the exit_anim transition applies to each of these paths.
 */
package com.drarivel.books.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.zxing.CaptureActivity;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.util.PreferenceStore;
import com.solbetia.indoorlibrary.RangingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles clicks for all nine clickable views itself, dispatching on the view id in onClick.
 */
public class HomeMenuActivity extends BaseActivity implements View.OnClickListener {
    private TextView booksButton;
    private TextView eatButton;
    private TextView activityButton;
    private TextView goodsButton;
    private TextView scanButton;
    private TextView gprsButton;
    private TextView storageButton;
    private TextView integralButton;
    private RelativeLayout cancelLayout;
    private LinearLayout rootLayout;
    /**
     * Display height in pixels, used as the slide distance for both the enter and exit animations,
     * so the menu starts and ends fully below its resting position.
     */
    private int screenHeight;

    private TextView dayText;
    private TextView weekText;
    private TextView dateText;
    private PreferenceStore prefs;
    /**
     * Defaults to true when the preference was never stored; it drives the setPop, setMute and
     * setSpeaker extras of both RangingActivity launches.
     */
    private boolean receiveMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu);
        // initViews must run before setListeners, which dereferences the views found here and
        // starts the enter animation that reads screenHeight.
        initViews();
        setListeners();

        prefs = new PreferenceStore(this);
        receiveMessage = prefs.getBoolean("is_receive_massage", true);

    }

    private void initViews() {
        dayText = (TextView) findViewById(R.id.time_day);
        weekText = (TextView) findViewById(R.id.time_week);
        dateText = (TextView) findViewById(R.id.time_date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        dayText.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so a value of 2 is shown as 3 in the year/month text.
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;
        dateText.setText(calendar.get(Calendar.YEAR) + "/" + month);

        // last character of the localized weekday name
        SimpleDateFormat formatter = new SimpleDateFormat("E");
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        String weekday = formatter.format(date);
        // The SimpleDateFormat above uses the default locale, so the character kept depends on
        // that locale's weekday names.
        weekday = weekday.substring(weekday.length() - 1);
        weekText.setText("星期" + weekday);

        booksButton = (TextView) findViewById(R.id.tv_home_books);
        eatButton = (TextView) findViewById(R.id.tv_home_eat);

        activityButton = (TextView) findViewById(R.id.tv_home_activity);
        goodsButton = (TextView) findViewById(R.id.tv_home_goods);
        scanButton = (TextView) findViewById(R.id.iv_sao_miao);
        gprsButton = (TextView) findViewById(R.id.iv_gprs);
        storageButton = (TextView) findViewById(R.id.iv_ji_cun);
        integralButton = (TextView) findViewById(R.id.iv_ji_fen);
        cancelLayout = (RelativeLayout) findViewById(R.id.rele_muen_cancel);
        rootLayout = (LinearLayout) findViewById(R.id.linear_root);
        getWindowManager().getDefaultDisplay().getWidth();
        // Set here so it is already known when the layout listener starts the enter slide.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    private void setListeners() {
        booksButton.setOnClickListener(this);
        eatButton.setOnClickListener(this);
        activityButton.setOnClickListener(this);
        goodsButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        gprsButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        integralButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Scheduled after the listeners are set; the slide waits for the first layout pass instead
        // of running on an unmeasured view.
        startEnterAnimation();
    }

    private void startEnterAnimation() {
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the slide run once, since global layout fires
                // again on later layout passes and would restart it.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] location = new int[2];
                rootLayout.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                // slide the menu in from below the screen
                Animation anim = new TranslateAnimation(0, 0, screenHeight, 0);
                // Runs for 800 ms, and fillAfter keeps the view at its end offset of 0 afterwards.
                anim.setDuration(800);
                anim.setFillAfter(true);
                rootLayout.startAnimation(anim);
            }
        });
    }

    private void startExitAnimation() {
        // A GONE view receives no touches, so hiding the cancel area stops a second tap from
        // starting another exit slide while this one runs.
        cancelLayout.setVisibility(View.GONE);
        int[] location = new int[2];
        rootLayout.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // Moves from the resting position down by the full screen height in 300 ms; fillAfter
        // keeps the menu off-screen until finish takes effect.
        Animation anim = new TranslateAnimation(0, 0, 0, screenHeight);
        anim.setDuration(300);
        anim.setFillAfter(true);
        rootLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes only when the slide ends, so the back key and the cancel
                // area both wait out the animation.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every navigation case starts its target and then finishes this menu, so the menu does
        // not stay on the back stack behind the new screen.
        switch (v.getId()) {
            case R.id.tv_home_activity:
                startActivity(new Intent(HomeMenuActivity.this, HuoDongActivity.class));
                finish();
                break;
            case R.id.tv_home_books:
                startActivity(new Intent(HomeMenuActivity.this, BooksActivity.class));
                finish();
                break;
            case R.id.tv_home_eat:
                startActivity(new Intent(HomeMenuActivity.this, EatActivity.class));
                finish();
                break;
            case R.id.tv_home_goods:
                Intent intent = new Intent(HomeMenuActivity.this, GoodsActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_sao_miao:
                startActivity(new Intent(HomeMenuActivity.this, CaptureActivity.class));
                finish();
                break;
            case R.id.iv_ji_fen:
                startActivity(new Intent(HomeMenuActivity.this, IntegralActivity.class));
                finish();
                break;
            case R.id.iv_ji_cun:
                // the stored code is only passed on within two hours of storing
                long beginTime = prefs.getLong("jicun_begin_time", System.currentTimeMillis());
                // Two hours is 7,200,000 ms. Info stored 90 minutes ago is sent as "id", while
                // info stored 3 hours ago is replaced by an empty string.
                String jiCunCode = System.currentTimeMillis() - beginTime < (1000 * 60 * 60 * 2) ? prefs
                        .getString("jicun_info", "") : "";
                Intent jiCunIntent = new Intent(this, RangingActivity.class);
                Bundle jiCunBundle = new Bundle();
                // With receiveMessage true this gives setPop true, setMute false and setSpeaker
                // true; with false, all three flip.
                jiCunBundle.putBoolean("setPop", receiveMessage);
                jiCunBundle.putBoolean("setMute", !receiveMessage);
                jiCunBundle.putBoolean("setSpeaker", receiveMessage);
                // This launch differs from the location entry in "function" (2 here, 1 there), in
                // the "id" value, and in lacking the "fromWeb" key.
                jiCunBundle.putInt("function", 2);
                jiCunBundle.putString("id", jiCunCode);
                jiCunIntent.putExtras(jiCunBundle);
                startActivity(jiCunIntent);
                finish();
                break;
            case R.id.iv_gprs:
                Intent gprsIntent = new Intent(this, RangingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("function", 1);
                bundle.putBoolean("setPop", receiveMessage);
                bundle.putBoolean("setMute", !receiveMessage);
                bundle.putBoolean("setSpeaker", receiveMessage);
                bundle.putString("id", "");
                bundle.putString("fromWeb", "");
                gprsIntent.putExtras(bundle);
                startActivity(gprsIntent);
                finish();

                break;
            case R.id.rele_muen_cancel:
                startExitAnimation();
                break;

            default:
                break;
        }
    }

    /**
     * These callbacks must be overridden here, but this screen starts no requests, so both are
     * empty.
     */
    @Override
    public void onResult(Object result, String requestTag) {
    }

    @Override
    public void onFailure(String requestTag) {
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, this replaces the default closing transition with exit_anim for
        // every finish call in this class, including each menu-entry case.
        overridePendingTransition(0, R.anim.exit_anim);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same slide-out as the cancel area instead of closing at once.
        startExitAnimation();

    }
}
