/*
 * Walks from the main screen's course tab to the bought-course list and checks its title and its
 * single row. It then removes the bought table to check that a failing refresh and a failing
 * load-more both toast an error and clear their spinners. Finally it opens the row's detail, where
 * the buy and cart actions are hidden.
 */
package com.drarivel.books.course;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.AlreadyCourseActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J18: my purchased courses from the course tab; a row opens the detail without cart and buy. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

	@Test
	public void listsBoughtCoursesAndOpensTheirDetail() {
		server();
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_course).performClick();
		main.findViewById(R.id.tv_my_course).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The list screen is built from the intent the tab started, so it gets any extras the main
		// screen put on that intent.
		AlreadyCourseActivity my = Robolectric.buildActivity(AlreadyCourseActivity.class, next).setup().get();
		final ListView list = (ListView) my.findViewById(R.id.eat_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("已购课程|", texts(my.findViewById(R.id.tv_title)));
		assertEquals(1, list.getCount());
		// The expected strings put a | after each text of the view tree, so one string checks the
		// whole row and the order of its fields.
		assertEquals("楷书提高班|2025-07-06 10:00|王老师|三楼教室1|价格：150|", texts(list.getAdapter().getView(0, null, list)));
		// a refresh and a load-more that fail end their spinners
		StubServer.start().data().remove("bought");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) my.findViewById(R.id.swipe_refresh);
		swipe.setRefreshing(true); // as a pull down does
		my.onRefresh();
		waitToast("请求错误");
		// The reset stops the second wait from being met by the first error toast.
		ShadowToast.reset();
		swipe.setLoading(true); // as a pull up does
		my.onLoadMore();
		waitToast("请求错误");
		// Both idle labels must be showing, which means neither spinner was left running. If the
		// assertion fails, its message prints the whole text.
		assertTrue(texts(swipe), texts(swipe).contains("下拉刷新|上拉加载更多|"));

		list.performItemClick(null, 0, 0);
		next = shadowOf(my).getNextStartedActivity();
		final CourseDetailsActivity d = Robolectric.buildActivity(CourseDetailsActivity.class, next).setup().get();
		waitFor(() -> texts(d.findViewById(R.id.tv_book_name)).equals("楷书提高班|"));
		// Both actions are hidden because this course was opened from the list of courses already
		// bought.
		assertEquals(View.GONE, d.findViewById(R.id.course_detail_buy).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.course_detail_shopping).getVisibility());
	}
}
