/*
 * One Robolectric test of the course cart. It adds the course tab's first course to the cart,
 * opens the cart from the main screen, toggles rows and select-all, and confirms. It then checks
 * that the purchase screen lists only the chosen courses. A row's state is read by asking the
 * adapter for a new view of that position.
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
import com.drarivel.books.ui.activity.CourseBuyActivity;
import com.drarivel.books.ui.activity.CourseShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: add a course to the cart from the course tab, open the cart, select rows, confirm. */
@RunWith(RobolectricTestRunner.class)
public class CourseCartTest {

	@Test
	public void addOpenSelectAndConfirm() {
		server();
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_course).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listview_course);
		// The tab's first page holds 6 courses once loaded.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 6);
		// The row view comes from the adapter, so its cart button can be clicked without the list
		// being laid out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_course_shopping).performClick();
		waitFor(() -> "已加入购物车".equals(toast()));

		main.findViewById(R.id.iv_shopping_carts).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseShoppingActivity.class.getName(), next.getComponent().getClassName());
		CourseShoppingActivity cart = Robolectric.buildActivity(CourseShoppingActivity.class, next).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.eat_listview);
		waitFor(() -> rows.getAdapter() != null);
		// The cart shows three rows, and row 2 carries the same course name as the tab's first
		// row.
		assertEquals(3, rows.getCount());
		assertEquals("少儿书法入门|王老师|价格：120￥|", texts(rows.getAdapter().getView(2, null, rows)));

		// two taps select two rows; select-all marks all three; a tap takes one off again
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 2);
		View all = cart.findViewById(R.id.iv_select_all);
		// With two of the three rows picked, the select-all mark stays hidden.
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.course_checked_icon).getVisibility());
		cart.findViewById(R.id.rela_select_all).performClick();
		assertEquals(View.VISIBLE, all.getVisibility());
		rows.performItemClick(null, 1, 1);
		// Taking row 1 off hides select-all again and clears that row's check icon.
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.course_checked_icon).getVisibility());

		cart.findViewById(R.id.confirm_buy).performClick();
		next = shadowOf(cart).getNextStartedActivity();
		// Coming from the cart, the purchase intent carries isOneCourse as false.
		assertFalse(next.getBooleanExtra("isOneCourse", true));
		CourseBuyActivity buy = Robolectric.buildActivity(CourseBuyActivity.class, next).setup().get();
		String shown = texts(buy.findViewById(R.id.course_buy_listview));
		// Rows 0 and 2 are the ones still selected, so the course in row 1 must be absent.
		assertTrue(shown, shown.contains("水彩画基础") && shown.contains("少儿书法入门") && !shown.contains("儿童创意美术"));
	}
}
