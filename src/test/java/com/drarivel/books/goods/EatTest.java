/*
 * Checks the dining list reached from the service menu: its first page and load-more, a detail
 * screen and its location intent, and failures of the eats table. One failure happens at start and
 * one when a detail is opened. After a failed first page, a pull-up still loads rows.
 */
package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.EatActivity;
import com.drarivel.books.ui.activity.EatDetailsActivity;
import com.solbetia.indoorlibrary.RangingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J41: dining list with paging, details and location. */
@RunWith(RobolectricTestRunner.class)
public class EatTest {

	@Test
	public void listPagingAndDetails() {
		TestSupport.server();
		EatActivity a = Shop.fromMenu(R.id.tv_home_eat, EatActivity.class);
		ListView list = (ListView) a.findViewById(R.id.eat_listview);
		// The first page has six rows; one load-more brings the count to 8.
		TestSupport.waitRows(list, 6);
		assertEquals("书香咖啡|手冲咖啡|人均消费:35￥|到店定位|", TestSupport.row(list, 0));
		a.onLoadMore();
		TestSupport.waitRows(list, 8);

		// Row 7 exists only after the load-more above, so this opens a second-page item.
		final EatDetailsActivity d = Shop.start(EatDetailsActivity.class, Shop.tap(a, list, 7));
		final TextView name = (TextView) d.findViewById(R.id.eat_details_name);
		TestSupport.waitFor(() -> "轻食沙拉".equals(name.getText().toString()));
		// The detail price uses a full-width colon, while the list row uses an ASCII colon.
		assertEquals("人均消费：38￥", ((TextView) d.findViewById(R.id.eat_details_price)).getText().toString());
		d.findViewById(R.id.eat_details_gprs).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(RangingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3302", next.getStringExtra("id"));
	}

	@Test
	public void failuresSayItAndPullUpStillLoads() {
		TestSupport.server();
		// failedStart removes the table, opens the screen, and waits for the error toast and the
		// closed dialog. It then restores the table so the pull-up below can succeed.
		final EatActivity a = Shop.failedStart(R.id.tv_home_eat, EatActivity.class, "eats");
		// the first page failed; a pull-up shows the page it loads
		final ListView list = (ListView) a.findViewById(R.id.eat_listview);
		a.onLoadMore();
		// Only two rows appear, the second page's, because the first page never loaded.
		TestSupport.waitRows(list, 2);

		// The table is removed again after the tap's row was loaded, so only the detail request
		// fails.
		StubServer.start().data().remove("eats");
		Shop.toast("请求错误", () -> Shop.start(EatDetailsActivity.class, Shop.tap(a, list, 0)));
		// The failed detail request still closes its progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
