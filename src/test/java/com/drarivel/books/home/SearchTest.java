/*
 * Robolectric tests for SearchActivity, opened from the home search bar. search() resets toasts,
 * types the keyword and taps the search button. The first test follows a result to
 * SearchBooksDetailsActivity. The second pages to the last page and checks an empty result and an
 * empty keyword, checking the list's visibility and the toast text each time.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.SearchActivity;
import com.drarivel.books.ui.activity.SearchBooksDetailsActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search (J13): keyword, paging to the last page, nothing found, empty keyword, details. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Opened through the home search bar so SearchActivity gets the intent MainActivity builds.
	 */
	static SearchActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rela_search).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
	}

	static void search(SearchActivity s, String keyword) {
		// Toasts are reset so that toast() and waitToast see only what this search shows.
		ShadowToast.reset();
		((EditText) s.findViewById(R.id.autotv_searchresult)).setText(keyword);
		s.findViewById(R.id.tv_search).performClick();
	}

	@Test
	public void searchOpensTheBookDetails() {
		server();
		SearchActivity s = open();
		search(s, "鲁迅");
		ListView list = (ListView) s.findViewById(R.id.search_listview);
		waitRows(list, 2);
		assertTrue(row(list, 0).startsWith("呐喊|作者：鲁迅|短篇小说集|"));
		// Clicks position 0 with no view, which is enough for the list's item click handling.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals("9787000000059", next.getStringExtra("book_id"));
		Activity details = Robolectric.buildActivity(SearchBooksDetailsActivity.class, next).setup().get();
		assertEquals("呐喊|作者：鲁迅|价格：18.00|出版：人民文学出版社|书架位置：三楼3201货架|",
				BooksTest.bookRow(details));
		// The separators that texts adds are removed, leaving only the description text.
		assertEquals("短篇小说集", texts(details.findViewById(R.id.tv_search_book_describe)).replace("|", ""));
	}

	@Test
	public void pagingLastPageNothingFoundAndEmptyKeyword() {
		server();
		SearchActivity s = open();
		search(s, "小说");
		ListView list = (ListView) s.findViewById(R.id.search_listview);
		// The first page holds 6 rows, and loadMore brings in a seventh.
		waitRows(list, 6);
		BooksTest.loadMore(list, 7);
		assertTrue(row(list, 6).startsWith("骆驼祥子|"));
		// The list is scrolled to its last row before the upward pull, which asks for the next
		// page; none exists, so the count stays 7.
		list.setSelection(6);
		idleFor(100);
		BooksTest.pull(s.findViewById(R.id.swipe_refresh), -300);
		waitToast("最后一页");
		assertEquals(7, list.getCount());

		search(s, "哈利波特");
		waitToast("没有查到相关的信息");
		// A search with no results hides the list instead of showing an empty one.
		assertEquals(View.INVISIBLE, list.getVisibility());

		search(s, "鲁迅");
		waitRows(list, 2);
		assertEquals(View.VISIBLE, list.getVisibility());
		// clearing the keyword hides the list; searching with nothing typed only asks for a keyword
		search(s, "");
		// Clearing the keyword hides the list at once.
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals("请输入要搜索的内容", toast());
		// After a second of idle time the latest toast is still the keyword prompt, so an empty
		// keyword produced no other toast.
		idleFor(1000);
		assertEquals("请输入要搜索的内容", toast());
	}
}
