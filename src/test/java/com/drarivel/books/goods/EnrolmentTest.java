/*
 * Checks activity enrolment. The detail's apply button opens a dialog, and its confirm button
 * enrols through the member service. The helpers open a detail and wait for its name, enrol and
 * wait for the server's message, and open the enrolled list. num reads the enrolment count
 * straight from the service, so the tests check the server side as well as the screens. A login is
 * required before enrolling, and a repeated enrolment leaves the count unchanged.
 */
package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.cache.ServerConfig;
import com.drarivel.books.ui.activity.AlreadyHuoDongActivity;
import com.drarivel.books.ui.activity.HDDetailsActivity;
import com.drarivel.books.ui.activity.HuoDongActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J20: enrolment from the activity detail through the member service, and my enrolled activities. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {

	/**
	 * Waits until the name field shows name, so callers always get a screen whose reply has
	 * arrived.
	 */
	static HDDetailsActivity detail(Intent i, String name) {
		final HDDetailsActivity d = Shop.start(HDDetailsActivity.class, i);
		final TextView v = (TextView) d.findViewById(R.id.hd_details_name);
		TestSupport.waitFor(() -> name.equals(v.getText().toString()));
		return d;
	}

	/** Taps 我要报名, then 参加 in the dialog, and waits for the server's message. */
	static void enrol(final HDDetailsActivity d, String message) {
		Shop.toast(message, () -> {
			d.findViewById(R.id.hd_details_apply).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.canjia).performClick();
		});
	}

	/** Opens my enrolled activities from the list's title button and waits for its two rows. */
	static AlreadyHuoDongActivity enrolled(HuoDongActivity h) {
		h.findViewById(R.id.tv_title_right).performClick();
		AlreadyHuoDongActivity m = Shop.start(AlreadyHuoDongActivity.class, shadowOf(h).getNextStartedActivity());
		TestSupport.waitRows((ListView) m.findViewById(R.id.already_hd_listview), 2);
		return m;
	}

	/**
	 * Asks the member service directly for an activity's enrolment count and takes the num digits
	 * out of the JSON with a regex. If there is no match, replaceAll returns the whole reply
	 * unchanged, so a missing field fails the comparison instead of throwing.
	 */
	static String num(String dh) {
		String json = TestSupport.get(ServerConfig.HOST + ":8083/index.php?c=demo&a=index&s=huoid&dh=" + dh);
		return json.replaceAll(".*\"num\":(\\d+).*", "$1");
	}

	@Test
	public void enrolFromDetailThenListed() {
		TestSupport.server();
		TestSupport.login();
		HuoDongActivity h = Shop.fromMenu(R.id.tv_home_activity, HuoDongActivity.class);
		ListView list = (ListView) h.findViewById(R.id.huo_dong_listview);
		TestSupport.waitRows(list, 6);
		HDDetailsActivity d = detail(Shop.tap(h, list, 0), "七月读书会");
		enrol(d, "报名成功");
		// The list row showed 8 enrolled; one enrolment makes 9.
		assertEquals("9", num("A001"));

		AlreadyHuoDongActivity m = enrolled(h);
		ListView mine = (ListView) m.findViewById(R.id.already_hd_listview);
		// The new enrolment is listed under today's date, so the expected text is built at run
		// time in the same format.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("七月读书会|" + today + "|", TestSupport.row(mine, 0));
		assertEquals("名著分享会|2025-06-15|", TestSupport.row(mine, 1));
		// an enrolled activity opens without the apply button
		Intent i = Shop.tap(m, mine, 0);
		// An intent opened from the enrolled list carries already set to true.
		assertTrue(i.getBooleanExtra("already", false));
		assertEquals(View.GONE, detail(i, "七月读书会").findViewById(R.id.hd_details_apply).getVisibility());
	}

	@Test
	public void loggedOutIsAskedToLoginAndEnrolmentCountsOnce() {
		TestSupport.server();
		HuoDongActivity h = Shop.fromMenu(R.id.tv_home_activity, HuoDongActivity.class);
		// While logged out, the title button only toasts and starts nothing.
		Shop.toast("请先登录", () -> h.findViewById(R.id.tv_title_right).performClick());
		assertNull(shadowOf(h).getNextStartedActivity());
		// A hand-built intent with only the id extra opens the detail directly, without going
		// through the list.
		Intent i = new Intent().putExtra("hd_details_id", "A003");
		i.setClassName(h, HDDetailsActivity.class.getName());
		HDDetailsActivity d = detail(i, "亲子手工日");
		ShadowDialog.reset();
		Shop.toast("请先登录", () -> d.findViewById(R.id.hd_details_apply).performClick());
		// While logged out, no enrol dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());

		TestSupport.login();
		// 取消 closes the dialog without enrolling
		d.findViewById(R.id.hd_details_apply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.quxiao).performClick();
		assertFalse(dialog.isShowing());
		// The count is still 12 after the cancel, so the cancel enrolled nobody.
		assertEquals("12", num("A003"));
		enrol(d, "报名成功");
		// A repeat enrolment gets the refusal message, and the count goes from 12 to only 13.
		enrol(d, "您已报名该活动");
		assertEquals("13", num("A003"));

		AlreadyHuoDongActivity m = enrolled(h);
		ListView mine = (ListView) m.findViewById(R.id.already_hd_listview);
		// loading more asks again with a larger page: still each activity once, in the same adapter (the list keeps its place)
		Object shown = mine.getAdapter();
		Shop.toast("查询成功", m::onLoadMore);
		TestSupport.waitRows(mine, 2);
		// assertSame shows that the rows were replaced inside the same adapter, not in a newly set
		// one.
		assertSame(shown, mine.getAdapter());
		// The activity just enrolled is listed first.
		assertTrue(TestSupport.row(mine, 0).startsWith("亲子手工日|"));
	}
}
