/*
 * Pager adapter that always reports 1000 pages and treats each page's object as its view, so
 * destroyItem can remove the object straight from the container.
 */
package com.drarivel.books.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

// 轮播图adapter, 页数固定为1000
public class LoopPagerAdapter extends PagerAdapter {
	@Override
	public int getCount() {
		return 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
