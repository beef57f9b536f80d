/*
 * Drives the activity list opened from the service menu: its paged rows and three row layouts, the
 * detail screen and its location button, and filtering by drawer category or by a day picked in a
 * date dialog. Each filter replaces the rows, and load-more or refresh then act on the current
 * filter. Categories and the full list are paged, but a single day's list is not. Removing the
 * activities table from the stub data is what makes the later load-more fail.
 */
package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.HDDetailsActivity;
import com.drarivel.books.ui.activity.HuoDongActivity;
import com.drarivel.books.ui.timepicker.WheelViewDialog;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;
import com.solbetia.indoorlibrary.RangingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J19: the activity list, its three row layouts, detail and location; filters by category and date. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Test
	public void listDetailAndLocation() {
		TestSupport.server();
		HuoDongActivity a = Shop.fromMenu(R.id.tv_home_activity, HuoDongActivity.class);
		ListView list = (ListView) a.findViewById(R.id.huo_dong_listview);
		// Six rows make the first page; a later load-more brings the count to 8.
		TestSupport.waitRows(list, 6);
		assertEquals("七月读书会|2025-07-12 14:00|已报名：8|到店定位|", TestSupport.row(list, 0));
		// type "1", "2" and any other pick the three row layouts
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_hd_name2));
		// Rows 0, 1 and 2 each use a different layout, and each is recognised by an id that only
		// its layout contains.
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.header_name_hd));
		assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.iv_hd_list3_icon3));

		// The reset makes sure the dialog checked below belongs to the detail screen, not one left
		// over from the list.
		ShadowDialog.reset();
		Intent next = Shop.tap(a, list, 2);
		// The tapped row's id travels to the detail as an extra; row 2 is the third activity.
		assertEquals("A003", next.getStringExtra("hd_details_id"));
		final HDDetailsActivity d = Shop.start(HDDetailsActivity.class, next);
		// the detail request shows the progress dialog while it runs
		assertNotNull(ShadowDialog.getLatestDialog());
		final TextView name = (TextView) d.findViewById(R.id.hd_details_name);
		TestSupport.waitFor(() -> "亲子手工日".equals(name.getText().toString()));
		d.findViewById(R.id.hd_details_gprs).performClick();
		next = shadowOf(d).getNextStartedActivity();
		assertEquals(RangingActivity.class.getName(), next.getComponent().getClassName());
		// The ranging screen receives a location id, which is a separate value from the activity
		// id A003.
		assertEquals("3102", next.getStringExtra("id"));

		// a failed load-more stops its spinner
		StubServer.start().data().remove("activities");
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh);
		// The spinner is set by hand, as a pull-up would set it, so the test can see the failure
		// turn it off.
		swipe.setLoading(true);
		a.onLoadMore();
		// Waiting for the loading label to disappear shows that the failure path reset the
		// spinner.
		TestSupport.waitFor(() -> !TestSupport.texts(swipe).contains("正在加载…"));
	}

	@Test
	public void filtersByCategoryAndDateThenLastPage() {
		TestSupport.server();
		final HuoDongActivity a = Shop.fromMenu(R.id.tv_home_activity, HuoDongActivity.class);
		ListView list = (ListView) a.findViewById(R.id.huo_dong_listview);
		TestSupport.waitRows(list, 6);

		// a drawer category lists only its activities; there is no second page
		a.findViewById(R.id.iv_left_menu).performClick();
		ListView left = (ListView) a.findViewById(R.id.left_listview);
		assertEquals("读书会|", TestSupport.row(left, 0));
		left.performItemClick(null, 0, 0);
		// The first category holds three activities, all of which fit on one page.
		TestSupport.waitRows(list, 3);
		assertEquals("八月读书会|2025-08-09 14:00|已报名：0|到店定位|", TestSupport.row(list, 2));
		// With all three rows already shown, load-more only toasts and adds no rows.
		Shop.toast("最后一页", a::onLoadMore);
		assertEquals(3, list.getAdapter().getCount());

		// "all" brings back every activity, and load-more adds page 2
		a.findViewById(R.id.left_all_title).performClick();
		TestSupport.waitRows(list, 6);
		a.onLoadMore();
		// Page 2 adds two rows, so 6 + 2 = 8.
		TestSupport.waitRows(list, 8);

		// a day chosen in the date dialog lists that day's activities only
		a.findViewById(R.id.iv_hd_date).performClick();
		// The date dialog is a separate activity started for a result. Its result is passed back
		// by hand with receiveResult, because Robolectric does not deliver it between separately
		// built activities.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		WheelViewDialog w = Robolectric.buildActivity(WheelViewDialog.class, pick.intent).setup().get();
		((DatePicker) w.findViewById(R.id.wheel_date_picker)).updateDate(2025, 6, 12);
		w.findViewById(R.id.wheel_btn_ok).performClick();
		shadowOf(a).receiveResult(pick.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		TestSupport.waitRows(list, 2);
		assertEquals("七月读书会|2025-07-12 14:00|已报名：8|到店定位|", TestSupport.row(list, 0));
		assertEquals("作家见面会|2025-07-12 19:00|已报名：30|到店定位|", TestSupport.row(list, 1));
		// a day's list is not paged: pulling only says so
		Shop.toast("没有更多数据了", a::onRefresh);
		assertEquals(2, list.getAdapter().getCount());

		// a day without activities empties the list
		a.findViewById(R.id.iv_hd_date).performClick();
		pick = shadowOf(a).getNextStartedActivityForResult();
		// This checks the request code, which receiveResult then hands back unchanged.
		assertEquals(100, pick.requestCode);
		w = Robolectric.buildActivity(WheelViewDialog.class, pick.intent).setup().get();
		((DatePicker) w.findViewById(R.id.wheel_date_picker)).updateDate(2025, 6, 14);
		w.findViewById(R.id.wheel_btn_ok).performClick();
		shadowOf(a).receiveResult(pick.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		// A day with no rows empties the adapter and shows the empty label.
		TestSupport.waitRows(list, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_empty).getVisibility());
	}
}
