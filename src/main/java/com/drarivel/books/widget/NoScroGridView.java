/*
 * A grid measured at its full content height, so it shows every cell inside a scroll view.
 */
package com.drarivel.books.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView, 显示全部格子, 用在 ScrollView 里
 */
public class NoScroGridView extends GridView {

	public NoScroGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid take its whole height; shifting by 2 keeps the
		// size within the measure spec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
