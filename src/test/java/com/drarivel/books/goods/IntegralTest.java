/*
 * Checks the points goods screen reached from the service menu: the featured item, the grid and
 * its load-more, and the detail screens. It also checks that a failed points table at start still
 * lets a pull-up load cells. detail opens a detail and joins its name and points so one assertion
 * checks both.
 */
package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.IntegralActivity;
import com.drarivel.books.ui.activity.IntegralDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: points goods: featured item, grid with paging, details. */
@RunWith(RobolectricTestRunner.class)
public class IntegralTest {

	/**
	 * Waits until the points field has text, then returns the name and points joined by |.
	 */
	static String detail(Intent i) {
		final IntegralDetailsActivity d = Shop.start(IntegralDetailsActivity.class, i);
		final TextView points = (TextView) d.findViewById(R.id.jf_number);
		TestSupport.waitFor(() -> points.getText().length() > 0);
		return ((TextView) d.findViewById(R.id.jf_name)).getText() + "|" + points.getText();
	}

	@Test
	public void featuredGridPagingAndDetails() {
		TestSupport.server();
		IntegralActivity a = Shop.fromMenu(R.id.iv_ji_fen, IntegralActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.gv_goods);
		TestSupport.waitRows(grid, 6);
		// A cell shows the points as a number followed by a unit, while the detail shows the name
		// and the number separately.
		assertEquals("定制书签|100积分|", TestSupport.row(grid, 0));
		a.onLoadMore();
		TestSupport.waitRows(grid, 8);

		a.findViewById(R.id.goods_top_icon).performClick();
		assertEquals("定制书签|100积分", detail(shadowOf(a).getNextStartedActivity()));
		// Cell 7 exists only after the load-more above.
		assertEquals("钥匙扣|80积分", detail(Shop.tap(a, grid, 7)));
	}

	@Test
	public void failedStartThenPullUpLoads() {
		TestSupport.server();
		// failedStart removes the points table, waits for the error toast and the closed dialog,
		// then restores the table.
		IntegralActivity a = Shop.failedStart(R.id.iv_ji_fen, IntegralActivity.class, "points");
		a.onLoadMore();
		TestSupport.waitRows((GridView) a.findViewById(R.id.gv_goods), 2);
	}
}
