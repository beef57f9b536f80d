/*
 * A list measured at its full content height, so it shows every row inside a scroll view.
 */
package com.drarivel.books.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView, 显示全部行, 用在 ScrollView 里
 */
public class NoScroListView extends ListView {

	public NoScroListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list take its whole height; shifting by 2 keeps the
		// size within the measure spec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
