/*
 * Hosts the main screen: a RadioGroup of four tabs drives a NoScrollViewPager whose pages come
 * from FragmentFactory, and a left drawer is unlocked only on the course tab. Choosing the push
 * tab while logged out opens LoginActivity with request 110 instead of switching, and the
 * returning result re-checks the last tab stored in selectedTab. Page changes and onRestart call
 * refreshData on the current fragment. The menu icon opens HomeMenuActivity, and pressing back
 * twice within two seconds exits the app.
 */
package com.drarivel.books.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivel.books.R;
import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.factory.FragmentFactory;
import com.drarivel.books.ui.activity.HomeMenuActivity;
import com.drarivel.books.widget.MyListView;
import com.drarivel.books.widget.NoScrollViewPager;

public class MainActivity extends BaseActivity{
	/**
	 * Time of the last back press that showed the exit toast; zero means none yet.
	 */
	private long lastBackPressTime = 0;
    private DrawerLayout drawerLayout;
    private RadioGroup tabGroup;
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView leftTitle;
    private ImageView menuButton;
    private MyListView leftListView;

    /**
     * Cleared after any change to the push tab and set again by every other tab, so a repeated
     * push change before another tab is chosen does nothing.
     */
    private boolean canSelectTab = true;
    /** 当前选中的项（0,1,3）*/
    private int selectedTab = 0;

    /**
     * Assigned only in onPageSelected, so it is null until the first page change; onRestart checks
     * for that.
     */
    private BaseFragment currentFragment;
    
    /**
     * These two accessors expose the drawer's list and title views to callers outside this
     * activity.
     */
    public MyListView getLeftListView(){
		return leftListView;
	}
    
    public TextView getLeftTitle(){
    	return leftTitle;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
    }


    private void initViews() {
    	viewPager = (NoScrollViewPager)this.findViewById(R.id.viewpager);
    	leftTitle =(TextView)this.findViewById(R.id.left_all_title);
    	leftListView = (MyListView)this.findViewById(R.id.course_left_listview);
        tabGroup = (RadioGroup)this.findViewById(R.id.rg_group);
        // The home tab is checked before initListeners attaches the listener, so no tab callback
        // runs at startup.
        tabGroup.check(R.id.rb_home);

        drawerLayout = (DrawerLayout)this.findViewById(R.id.drawerlayout);
        // The drawer starts locked closed to match the home tab; only the course tab unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        menuButton = (ImageView)this.findViewById(R.id.tv_menu);
        menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HomeMenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
				
			}
		});
        
    }
    
    public void openDrawer(){
    	drawerLayout.openDrawer(Gravity.LEFT);
    }
    
    public void closeDrawer(){
    	drawerLayout.closeDrawer(Gravity.LEFT);
    }

    private void initListeners() {
        tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab to page mapping: home 0, course 1, push 2, my 3. The pages are switched
                // without animation.
                switch (checkedId) {
                    case R.id.rb_home:
                        viewPager.setCurrentItem(0, false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        selectedTab = 0;
                        canSelectTab = true;
                        break;
                    case R.id.rb_course:
                        viewPager.setCurrentItem(1, false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        selectedTab = 1;
                        canSelectTab = true;
                        break;
                    case R.id.rb_push:
                    	// A logged-in user switches to page 2; otherwise LoginActivity starts for
                    	// request 110. selectedTab is not updated here, so it still names the
                    	// previous tab when the login screen returns.
                    	if(canSelectTab){
                    		if(AccountManager.getInstance(MainActivity.this).hasLogin()){
	                            viewPager.setCurrentItem(2, false);
	                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    		}else{
                    			Intent intent = new Intent(MainActivity.this,LoginActivity.class);
								startActivityForResult(intent, 110);
                    		}
                    	}
                    	canSelectTab = false;
                        break;
                    case R.id.rb_my:         
                    	canSelectTab = true;
                        viewPager.setCurrentItem(3, false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        selectedTab = 3;
                        break;
                }
            }
        });
        
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
        	
            @Override
            public void onPageSelected(int index) {
            	super.onPageSelected(index);
            	// The fragment is looked up again through FragmentFactory, the same source getItem
            	// uses, and refreshed on every page switch.
            	currentFragment = FragmentFactory.getFragment(index);
            	currentFragment.refreshData();
            }
        });
       
    }
    
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Four pages, one per tab in the radio group.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.getFragment(position);
        }
    }
    
/**
 * 重新显示时刷新当前页面
 */
@Override
protected void onRestart() {
	super.onRestart();
	  // Restarting the activity refreshes the page last reached through a page change; before any
	  // change there is nothing to refresh.
	  if(currentFragment != null){
      	currentFragment.refreshData();
      }
	
	
}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from login always re-checks the tab recorded in selectedTab, whatever the
		// result. Checking it fires the tab listener, which resets canSelectTab and moves the
		// pager back.
		if(requestCode == 110){
			if(selectedTab == 0){
				 tabGroup.check(R.id.rb_home);
			}
			if(selectedTab == 1){
				tabGroup.check(R.id.rb_course);
			}
			if(selectedTab == 3){
				tabGroup.check(R.id.rb_my);
			}
		}
	}
    @Override
    public void onBackPressed() {
    	
        // A press more than 2000 ms after the last recorded one only shows the toast and restarts
        // the window. Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second
        // calls exitApp.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次返回键，退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }


	@Override
	public void onResult(Object result, String tag) {
		
	}


	@Override
	public void onFailure(String tag) {
		
	}
}
