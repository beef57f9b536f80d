/*
 * Exercises the books screen, whose pager has a ranking page and a recommendation page, each with
 * its own list. The helpers open the screen from the service menu, pick a page by whether it has
 * the course_radio view, and send real touch drags so that load-more and refresh go through the
 * pull gesture rather than direct calls. The tests cover ranking periods, paging to the last page,
 * details, tab switching, and a failed or empty first page. In the last case, the books table is
 * removed or emptied in the stub data.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.ui.activity.BooksActivity;
import com.drarivel.books.ui.activity.BooksDetailsActivity;
import com.drarivel.books.ui.activity.HomeMenuActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Books (J12): rankings, recommendations, paging to the last page, details. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	/** Waits for a book details screen's reply, then reads its name, author, price, publisher and shelf row. */
	static String bookRow(Activity details) {
		// The name field gets text only once the reply is shown, so waiting on it makes the
		// parent's texts complete.
		final View name = details.findViewById(R.id.tv_book_name);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(name).length() > 0;
			}
		});
		return texts((View) name.getParent());
	}

	/** A finger drag on v: dy > 0 pulls down (refresh), dy < 0 pulls up (load more). */
	public static void pull(View v, int dy) {
		// The gesture is a down, two moves and an up, sent 10 ms apart.
		int[] a = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// The y values start at 200. With dy -300 they are 200, 50, -100 and -100; dy/2 is
			// integer division, so an odd dy rounds toward zero.
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, a[i], 10, 200 + (i == 0 ? 0 : i == 1 ? dy / 2 : dy), 0));
		}
	}

	/** Scrolls to the end of the list and pulls up; waits until the list has n rows. */
	static void loadMore(final ListView list, final int n) {
		// The last row is selected so the drag starts with the list scrolled to its end.
		list.setSelection(list.getCount() - 1);
		idleFor(100);
		// The drag goes to the list's parent, the same view that is pulled as swipe_refresh
		// elsewhere.
		pull((View) list.getParent(), -300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == n;
			}
		});
	}

	static BooksActivity open() {
		Activity menu = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
		menu.findViewById(R.id.tv_home_books).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(BooksActivity.class, next).setup().get();
	}

	/** The page of the books pager that holds view id. */
	static ViewGroup page(BooksActivity books, boolean ranking) {
		// A page counts as the ranking page when it contains course_radio; when ranking is false,
		// the first child without it is returned. If no child matches, an AssertionError is
		// thrown.
		ViewPager pager = (ViewPager) books.findViewById(R.id.books_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup p = (ViewGroup) pager.getChildAt(i);
			if ((p.findViewById(R.id.course_radio) != null) == ranking) {
				return p;
			}
		}
		throw new AssertionError();
	}

	@Test
	public void rankingHeaderAndDetails() {
		server();
		BooksActivity books = open();
		ListView list = (ListView) page(books, true).findViewById(R.id.book_ranking_listview);
		waitRows(list, 7); // header + the first 6 of the overall ranking
		assertTrue(row(list, 1).startsWith("红楼梦|作者：曹雪芹|古典长篇小说|"));
		assertTrue(row(list, 6).startsWith("朝花夕拾|"));
		final View header = page(books, true).findViewById(R.id.header_icon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting until the header has a click listener means it is ready to be tapped.
				return header.hasOnClickListeners();
			}
		});
		assertTrue(texts((View) header.getParent()).startsWith("红楼梦|作者：曹雪芹|"));

		// Position 0 is the header, so position 3 is the third book.
		list.performItemClick(null, 3, 3);
		Intent next = shadowOf(books).getNextStartedActivity();
		assertEquals("9787000000035", next.getStringExtra("book_id"));
		// The default true makes the check fail if the extra is missing.
		assertFalse(next.getBooleanExtra("is_top_info", true));
		Activity details = Robolectric.buildActivity(BooksDetailsActivity.class, next).setup().get();
		assertEquals("三国演义|作者：罗贯中|价格：39.50|出版：人民文学出版社|书架位置：二楼2105货架|",
				bookRow(details));
		assertEquals("<p>东汉末年到西晋初年的历史故事。</p>",
				shadowOf((WebView) details.findViewById(R.id.tv_book_describe)).getLastLoadDataWithBaseURL().data);

		header.performClick();
		next = shadowOf(books).getNextStartedActivity();
		// Here the default is false, so a missing extra fails this check too.
		assertTrue(next.getBooleanExtra("is_top_info", false));
		details = Robolectric.buildActivity(BooksDetailsActivity.class, next).setup().get();
		assertEquals("红楼梦|作者：曹雪芹|价格：59.70|出版：人民文学出版社|书架位置：一楼1203货架|",
				bookRow(details));
	}

	@Test
	public void rankingsPageToTheLastPageAndRefresh() {
		server();
		BooksActivity books = open();
		ViewGroup p = page(books, true);
		ListView list = (ListView) p.findViewById(R.id.book_ranking_listview);
		waitRows(list, 7);
		// The first page's 7 rows plus two more make 9.
		loadMore(list, 9);
		assertTrue(row(list, 8).startsWith("骆驼祥子|"));
		ShadowToast.reset();
		list.setSelection(8);
		idleFor(100);
		// A second pull-up at the end finds no further page, so only the toast appears and the
		// count stays 9.
		pull(p.findViewById(R.id.swipe_refresh), -300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "最后一页".equals(toast());
			}
		});
		assertEquals(9, list.getCount());
		// pull to refresh goes back to the first page
		list.setSelection(0);
		idleFor(100);
		pull(p.findViewById(R.id.swipe_refresh), 300);
		waitRows(list, 7);

		final ListView l = list;
		// Month and then week each replace the row after the header. Week pages like the overall
		// ranking, and all returns to the 7-row first page.
		p.findViewById(R.id.books_month).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(l, 1).startsWith("西游记|");
			}
		});
		p.findViewById(R.id.books_week).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(l, 1).startsWith("三国演义|");
			}
		});
		loadMore(list, 9);
		assertTrue(row(list, 8).startsWith("骆驼祥子|"));
		p.findViewById(R.id.books_all).performClick();
		waitRows(list, 7);
		assertTrue(row(list, 1).startsWith("红楼梦|"));
	}

	@Test
	public void failedOrEmptyFirstPagesTakeNoLaterPage() {
		server();
		JsonObject db = StubServer.start().data();
		// The table is removed so the ranking's first request fails. It is restored before the
		// pull-ups, so those requests could succeed, and a missing adapter must come from the
		// first page.
		JsonElement all = db.remove("books");
		final BooksActivity books = open();
		Callable<Boolean> answered = new Callable<Boolean>() {
			public Boolean call() {
				// A null progressDialog field is taken as the sign that the screen has handled its
				// reply.
				return ReflectionHelpers.getField(books, "progressDialog") == null;
			}
		};
		waitFor(answered);
		// An empty array gives the recommendations a first page with no books.
		db.add("books", new JsonArray());
		books.findViewById(R.id.radio_recommend).performClick();
		waitFor(answered);
		// the ranking's first page failed, the recommendations' had no books: page 2 has no list to join
		db.add("books", all);
		for (ViewGroup g : new ViewGroup[] { page(books, true), page(books, false) }) {
			final ListView list = (ListView) g.findViewById(R.id.book_ranking_listview);
			pull((View) list.getParent(), -300);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !texts((View) list.getParent()).contains("正在加载");
				}
			});
			// No adapter means the later page was not shown, since there was no list for it to
			// join.
			assertNull(list.getAdapter());
		}
	}

	@Test
	public void recommendationsPageAgainWhenTheTabComesBack() {
		server();
		BooksActivity books = open();
		books.findViewById(R.id.radio_recommend).performClick();
		ListView list = (ListView) page(books, false).findViewById(R.id.book_ranking_listview);
		waitRows(list, 6);
		assertTrue(row(list, 0).startsWith("书名：三国演义|作者：罗贯中|"));
		loadMore(list, 8);
		books.findViewById(R.id.radio_ranking).performClick();
		// Leaving the tab and coming back reloads the recommendations from their first page, so
		// the 8 rows drop back to 6.
		books.findViewById(R.id.radio_recommend).performClick();
		waitRows(list, 6);
		loadMore(list, 8);
		assertTrue(row(list, 7).startsWith("书名：骆驼祥子|"));
		list.performItemClick(null, 7, 7);
		// Row 7 is the eighth book, which arrived with the second page.
		assertEquals("9787000000080", shadowOf(books).getNextStartedActivity().getStringExtra("book_id"));
	}
}
