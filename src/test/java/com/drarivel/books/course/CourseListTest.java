/*
 * Robolectric tests of the course tab with no one logged in: the first page, the category drawer,
 * paging with load more, the buttons on a row and the course detail. A second test checks that the
 * tab recovers after a failed refresh. Lists fill asynchronously, so each step waits on the list
 * count or on a toast. The second test removes the courses data from the stub server to make
 * requests fail, then puts it back and checks that the next pull loads again.
 */
package com.drarivel.books.course;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.factory.FragmentFactory;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.home.BooksTest;
import com.drarivel.books.ui.fragment.CourseFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J15: the course tab, its category drawer, paging, a row's buttons and the course detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	@Test
	public void courseTabListsFiltersPagesAndOpensDetail() {
		server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_course).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listview_course);
		// The first page holds 6 courses; row text is name, teacher, room and price.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 6);
		assertEquals("少儿书法入门|王老师|三楼教室1|120￥|", texts(list.getAdapter().getView(0, null, list)));
		assertEquals(View.GONE, main.findViewById(R.id.text_empty_course).getVisibility());

		// the drawer: one entry per category; picking one lists only its courses
		main.findViewById(R.id.tv_course_title).performClick();
		ListView left = (ListView) main.findViewById(R.id.course_left_listview);
		assertTrue(left.isShown());
		// The drawer has three entries, and the one at position 1 narrows the list to 3 courses.
		assertEquals(3, left.getCount());
		left.performItemClick(null, 1, 1);
		waitFor(() -> list.getCount() == 3);
		assertFalse(left.isShown());
		assertEquals("水彩画基础|李老师|三楼教室2|100￥|", texts(list.getAdapter().getView(0, null, list)));

		// "all" shows the whole list again; load more appends page 2 where the user scrolled to
		main.findViewById(R.id.left_all_title).performClick();
		waitFor(() -> list.getCount() == 6);
		// Selecting row 5 before loading more lets the test check that the appended page keeps the
		// user's place.
		list.setSelection(5);
		idleFor(100);
		CourseFragment tab = (CourseFragment) FragmentFactory.getFragment(1);
		// onLoadMore is called on the fragment directly rather than by scrolling, and it appends 2
		// rows, giving 8.
		tab.onLoadMore();
		waitFor(() -> list.getCount() == 8);
		idleFor(100);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertTrue(texts(list.getAdapter().getView(7, null, list)).startsWith("素描入门|"));
		// A second load more finds no further page: it shows the last-page toast and the count
		// stays at 8.
		tab.onLoadMore();
		waitFor(() -> "最后一页".equals(toast()));
		assertEquals(8, list.getCount());

		// logged out, the cart button asks to log in; the location button opens the map at the room
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_course_shopping).performClick();
		// Logged out, the cart button is refused at once with a login prompt.
		assertEquals("请先登录", toast());
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_course_gprs).performClick();
		// The location button starts an activity whose id extra names the room.
		assertEquals("3102", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

		// a row opens its detail: name, price, content
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(main).getNextStartedActivity();
		final CourseDetailsActivity d = Robolectric.buildActivity(CourseDetailsActivity.class, next).setup().get();
		waitFor(() -> texts(d.findViewById(R.id.tv_book_name)).equals("水彩画基础|"));
		assertEquals("价格：100￥|", texts(d.findViewById(R.id.tv_course_details_price)));
		WebView web = (WebView) d.findViewById(R.id.course_details_web);
		// The detail's content is loaded into the WebView as data with a base URL.
		assertEquals("<p>水彩工具与基础技法。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		d.findViewById(R.id.course_detail_buy).performClick();
		// Buying from the detail while logged out is refused with its own toast.
		assertEquals("你还没有登录", toast());
	}

	@Test
	public void failedRefreshEndsItsSpinner() {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_course).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listview_course);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 6);
		JsonObject db = StubServer.start().data();
		// remove returns the courses element so it can be put back later.
		JsonElement courses = db.remove("courses");
		((ListView) main.findViewById(R.id.course_left_listview)).performItemClick(null, 1, 1);
		waitToast("请求失败，请稍后再试");
		View swipe = main.findViewById(R.id.swipe_refresh);
		ShadowToast.reset();
		// The pull also fails, and afterwards the refreshing label must be gone.
		BooksTest.pull(swipe, 300);
		waitToast("请求失败，请稍后再试");
		assertFalse(texts(swipe).contains("正在刷新"));
		// so the next pull goes out
		db.add("courses", courses);
		BooksTest.pull(swipe, 300);
		// The picked category is still in force, so the restored data yields its 3 courses.
		waitFor(() -> list.getCount() == 3);
	}
}
