/*
 * A Scroller whose scroll duration is replaced by a fixed value once setDuration has set a
 * positive one.
 */
package com.drarivel.books.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚动时间固定的 Scroller, 换到 ViewPager 里使翻页变慢
 */
public class FixedSpeedScroller extends Scroller {
	private int duration;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// A stored duration of 0 or less keeps the caller's value, so the default timing holds
		// until setDuration is called.
		super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
	}
}
