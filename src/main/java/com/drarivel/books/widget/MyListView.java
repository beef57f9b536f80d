/*
 * Adds no behavior to ListView beyond the constructor that layout inflation calls.
 */
package com.drarivel.books.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表, 放在 SwipeRefreshLayout 里(上拉加载更多的提示由 SwipeRefreshLayout 显示)
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
