/*
 * Shows a one-time guide: a ViewPager of full-screen images, a row of grey dots with a red dot
 * that slides with the swipe, and a start button on the last page. initPages builds the page views
 * and dots, then measures the dot spacing after layout into pointStep, which GuidePageListener
 * uses to place the red dot. The start button saves a flag in PreferenceStore, opens MainActivity
 * and closes this screen.
 */
package com.drarivel.books.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivel.books.R;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;

import java.util.ArrayList;

public class GuideActivity extends Activity implements OnClickListener {

    /**
     * The length of this array sets the number of pages and dots, and its last index is the page
     * that shows the start button.
     */
    private static final int[] guideImages = {R.mipmap.bbb, R.mipmap.ccc, R.mipmap.ddd};
    private ViewPager pager;
    private LinearLayout pointGroup;
    private View redPoint;
    private Button startButton;
    private PreferenceStore prefs;
    private ArrayList<ImageView> pageViews;
    /**
     * Set once after the first layout. Each dot is 10 dp wide and later dots have a 15 dp left
     * margin, so the step is 25 dp in pixels.
     */
    private int pointStep;//指示点移动距离

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        prefs = new PreferenceStore(this);

        initViews();
        initListeners();
        initPages();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.vp_guide);
        pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        redPoint = findViewById(R.id.view_red_point);
        startButton = (Button) findViewById(R.id.btn_start);
    }

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        startButton.setOnClickListener(this);
    }

    /**
     * 初始化各个引导页面
     */
    private void initPages() {
        // 初始化引导页展示图片
        pageViews = new ArrayList<ImageView>();
        // Each ImageView is built once and reused by GuidePagerAdapter for its position.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView image = new ImageView(GuideActivity.this);
            image.setBackgroundResource(guideImages[i]);
            pageViews.add(image);
        }

        // 布局指示点和获取移动距离
        for (int i = 0; i < guideImages.length; i++) {
            View point = new View(GuideActivity.this);
            point.setBackgroundResource(R.mipmap.point_selected);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    CommonUtils.dpToPx(10.0F), CommonUtils.dpToPx(10.0F));
            if (i > 0) {
                lp.leftMargin = CommonUtils.dpToPx(15.0F);
            }
            point.setLayoutParams(lp);
            pointGroup.addView(point);
        }
        pointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the step is measured only once. Reading child 1
                // needs at least two guide images.
                pointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                pointStep = pointGroup.getChildAt(1).getLeft() - pointGroup.getChildAt(0).getLeft();
            }
        });

        // 设置适配器
        GuidePagerAdapter pageAdapter = new GuidePagerAdapter();
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(new GuidePageListener());
    }

    @Override
    public void onClick(View v) {
        // 记录引导页已显示
        prefs.saveBoolean("key.has.show.guide.pager", true);
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 适配器
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The prebuilt view is both added and returned as the key object, so isViewFromObject can
         * compare by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view on destroy keeps each reused ImageView in the container at most
            // once, so it can be added again when its page returns.
            container.removeView((View) object);
        }
    }

    /**
     * 引导页面滑动监听，用于处理指示点移动
     */
    class GuidePageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 控制指定点移动
            int offset = (int) (pointStep * positionOffset);
            int margin = pointStep * position + offset;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redPoint
                    .getLayoutParams();
            lp.leftMargin = margin;
            redPoint.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // 显示开始按钮
            if (position == guideImages.length - 1) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
