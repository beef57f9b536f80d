/*
 * Checks the course screens' guard rules with a logged-in user against the stub server: confirming
 * an empty cart selection, the order of payment refusals, billing that is never paid, and the end
 * of the bought-course list. Each test first starts the server and logs in, so every screen
 * request is answered by the stub. The buy screens and balance payments come from the statically
 * imported buyScreen and payByBalance helpers.
 */
package com.drarivel.books.course;

import static com.drarivel.books.TestSupport.*;
import static com.drarivel.books.course.CourseBuyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.ui.activity.AlreadyCourseActivity;
import com.drarivel.books.ui.activity.CourseBuyActivity;
import com.drarivel.books.ui.activity.CourseShoppingActivity;
import com.drarivel.books.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the course jobs rest on: selection, pay checks, unpaid billing, the last page. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

	@Test
	public void cartConfirmWithNothingSelected() {
		server();
		login();
		CourseShoppingActivity cart = Robolectric.buildActivity(CourseShoppingActivity.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.eat_listview);
		// The click waits for the adapter so that it acts on a loaded cart; with no row checked,
		// confirming may only toast.
		waitFor(() -> rows.getAdapter() != null);
		cart.findViewById(R.id.confirm_buy).performClick();
		assertEquals("选择要购买的课程", toast());
		// No screen is started, so the refusal leaves the user on the cart.
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void payChecksRefuseInOrder() {
		server();
		login();
		CourseBuyActivity buy = buyScreen("C001");
		// With no payment method picked, this check refuses before any password is asked for.
		buy.findViewById(R.id.course_confirm_buy).performClick();
		assertEquals("你还没有选择支付方式", toast());
		// An empty password is refused without a server reply. The latest pay dialog is then
		// cancelled so the next attempt opens its own.
		payByBalance(buy, "");
		assertEquals("密码不能为空", toast());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.pay_cancel).performClick();
		payByBalance(buy, "654321");
		// A wrong password has to go to the server, so its toast is waited for instead of read at
		// once.
		waitFor(() -> "支付密码错误".equals(toast()));
		// the right password buys it (200 - 120 left), then the balance is too low for 130
		payByBalance(buy, "123456");
		waitFor(() -> "购买成功，共120元".equals(toast()));
		payByBalance(buyScreen("C008"), "123456");
		waitFor(() -> "余额不足".equals(toast()));
	}

	@Test
	public void unpaidBillingBuysNothing() {
		server();
		login();
		final CourseBuyActivity wx = buyScreen("C006");
		wx.findViewById(R.id.rela_wei_xin).performClick();
		wx.findViewById(R.id.course_confirm_buy).performClick();
		// A one-slot array lets the lambda store the started intent, because a lambda can capture
		// only effectively final locals.
		final Intent[] answer = new Intent[1];
		waitFor(() -> (answer[0] = shadowOf(wx).getNextStartedActivity()) != null);
		// The pay entry screen is started with the intent the buy screen sent, and nothing here
		// marks the bill as paid.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
		CourseBuyActivity ali = buyScreen("C007");
		ali.findViewById(R.id.rela_zhi_fu_bao).performClick();
		ali.findViewById(R.id.course_confirm_buy).performClick();
		// No success toast should ever arrive, so the test idles in 100 ms steps until 1.5 s have
		// passed. This gives a late reply time to show before the assertion.
		final long end = System.currentTimeMillis() + 1500;
		waitFor(() -> {
			idleFor(100);
			return System.currentTimeMillis() > end;
		});
		// String.valueOf turns a null toast into the text null, so having no toast at all also
		// passes.
		assertFalse(String.valueOf(toast()).startsWith("购买成功"));
		// my courses still hold only the course bought before
		AlreadyCourseActivity my = Robolectric.buildActivity(AlreadyCourseActivity.class).setup().get();
		final ListView list = (ListView) my.findViewById(R.id.eat_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
	}

	@Test
	public void myCoursesLastPage() {
		server();
		login();
		AlreadyCourseActivity my = Robolectric.buildActivity(AlreadyCourseActivity.class).setup().get();
		final ListView list = (ListView) my.findViewById(R.id.eat_listview);
		waitFor(() -> list.getAdapter() != null);
		// This is called directly, as a pull-up would call it. The single bought course fits on
		// the first page, so the next page adds nothing and the count stays 1.
		my.onLoadMore();
		waitFor(() -> "没有更多课程了".equals(toast()));
		assertEquals(1, list.getCount());
	}
}
