/*
 * Shows two book tabs, ranking and recommendation, as the pages of a ViewPager that a radio group
 * drives. Both fragments are created once in onCreate, and the pager adapter hands back those same
 * instances. Checking a radio button moves the pager without animation. A page change checks the
 * matching button and asks that page's fragment to refresh, so the two listeners drive each other.
 * The ranking tab starts checked.
 */
package com.drarivel.books.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.ui.fragment.BooksRankingFragment;
import com.drarivel.books.ui.fragment.BooksRecommendFragment;

public class BooksActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private RadioGroup radioGroup;
    private RadioButton rankingRadio;
    private RadioButton recommendRadio;
    private ViewPager viewPager;
    private BooksRankingFragment rankingFragment;
    private BooksRecommendFragment recommendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        // The fragments must exist before initTabs builds the pager adapter, because getItem
        // returns these fields.
        rankingFragment = new BooksRankingFragment();
        recommendFragment = new BooksRecommendFragment();
        initTitle();
        initTabs();
        initListeners();
    }

    private void initTitle() {
        backImage = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("图书");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        radioGroup = (RadioGroup) findViewById(R.id.books_radio_group);
        rankingRadio = (RadioButton) findViewById(R.id.radio_ranking);
        recommendRadio = (RadioButton) findViewById(R.id.radio_recommend);
        // This check happens before initListeners attaches the listeners, so it neither moves the
        // pager nor refreshes a fragment; opening the screen does not call refreshData.
        radioGroup.check(R.id.radio_ranking);
        rankingRadio.setEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.books_viewpager);
        BooksPagerAdapter pagerAdapter = new BooksPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_ranking) {
                    // Moving the pager fires onPageSelected, which checks this same button again.
                    // Because that button is already checked, the change listener does not fire
                    // again, and the cycle stops.
                    viewPager.setCurrentItem(0, false);
                } else if (checkedId == R.id.radio_recommend) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });

        // Keeps the radio group in step when the user swipes, and calls refreshData on the fragment of
        // the page being shown.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    radioGroup.check(R.id.radio_ranking);
                    rankingFragment.refreshData();
                } else if (position == 1) {
                    radioGroup.check(R.id.radio_recommend);
                    recommendFragment.refreshData();
                }
            }
        });
    }

    @Override
    public void onResult(Object data, String tag) {

    }

    @Override
    public void onFailure(String tag) {

    }

    class BooksPagerAdapter extends FragmentPagerAdapter {

        public BooksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Index 0 gives the ranking fragment and index 1 the recommendation fragment; any
            // other index gives null, which a count of 2 keeps from being asked for.
            return position == 0 ? rankingFragment : position == 1 ? recommendFragment : null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
