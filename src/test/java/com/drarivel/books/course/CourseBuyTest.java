/*
 * Robolectric tests of buying courses by each way of paying: card balance through the pay-password
 * dialog, WeChat for the cart's selection, and Alipay for a single course. The helpers open a
 * course detail, wait until its price is filled, and follow the buy button's intent into the
 * purchase screen. WXAPIFactory.testPaid and PayTask.testPaid are static switches that a test
 * turns on before paying, and the After method turns both off again. Each purchase is confirmed by
 * waiting for the success toast, which names the total.
 */
package com.drarivel.books.course;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivel.books.R;
import com.drarivel.books.ui.activity.CourseBuyActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.ui.activity.CourseShoppingActivity;
import com.drarivel.books.ui.activity.FixPayPwdActivity;
import com.drarivel.books.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17: buying a course from its detail (balance, Alipay) or the cart's selection (WeChat). */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest {

	@After
	public void unpaid() {
		// These switches are static, so turning them off keeps a later test from starting with a
		// paid result.
		WXAPIFactory.testPaid = false;
		com.alipay.sdk.app.PayTask.testPaid = false;
	}

	static CourseDetailsActivity detail(String code) {
		final CourseDetailsActivity d = Robolectric.buildActivity(CourseDetailsActivity.class,
				new Intent().putExtra("course.detals", code)).setup().get();
		// The detail fills in asynchronously; a non-empty price shows its data has arrived.
		waitFor(() -> texts(d.findViewById(R.id.tv_course_details_price)).length() > 0);
		return d;
	}

	/** The detail's buy button opens the purchase screen with the course. */
	static CourseBuyActivity buyScreen(String code) {
		CourseDetailsActivity d = detail(code);
		d.findViewById(R.id.course_detail_buy).performClick();
		return Robolectric.buildActivity(CourseBuyActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	/** Once the detail's bought check has answered, buy tells the member it is bought already. */
	static void detailSaysBought(String code) {
		final CourseDetailsActivity d = detail(code);
		// The tap is repeated on every poll because the bought check answers later; the loop ends
		// once the toast reports the course as bought.
		waitFor(() -> {
			d.findViewById(R.id.course_detail_buy).performClick();
			return "你已购买该课程".equals(toast());
		});
	}

	/** Pays from the card balance with the given pay password through the dialog. */
	static void payByBalance(CourseBuyActivity buy, String password) {
		// rela_yue_e selects the card balance before the confirm button opens the pay-password
		// dialog.
		buy.findViewById(R.id.rela_yue_e).performClick();
		buy.findViewById(R.id.course_confirm_buy).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.pay_password)).setText(password);
		dialog.findViewById(R.id.pay_confirm).performClick();
	}

	@Test
	public void balancePaysAndTheDetailThenSaysBought() {
		server();
		login();
		CourseBuyActivity buy = buyScreen("C001");
		// texts joins view texts with bars: course name, time, room and price.
		assertEquals("少儿书法入门|2025-07-05 10:00|三楼教室1|120|", texts(buy.findViewById(R.id.course_buy_listview)));
		buy.findViewById(R.id.rela_yue_e).performClick();
		buy.findViewById(R.id.course_confirm_buy).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the amount to pay; the bars that texts adds are stripped.
		assertEquals("120", texts(dialog.findViewById(R.id.pay_money)).replace("|", ""));
		// The set-password link starts FixPayPwdActivity, yet the dialog is still used afterwards
		// to enter the password.
		dialog.findViewById(R.id.text_set_pwd).performClick();
		assertEquals(FixPayPwdActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		((EditText) dialog.findViewById(R.id.pay_password)).setText("123456");
		dialog.findViewById(R.id.pay_confirm).performClick();
		waitFor(() -> "购买成功，共120元".equals(toast()));

		// A fresh detail of the same course must now refuse to buy it again.
		detailSaysBought("C001");
	}

	@Test
	public void weChatPaysTheCartSelection() {
		server();
		login();
		CourseShoppingActivity cart = Robolectric.buildActivity(CourseShoppingActivity.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.eat_listview);
		// The cart's rows arrive asynchronously, and select-all needs them to be present.
		waitFor(() -> rows.getAdapter() != null);
		cart.findViewById(R.id.rela_select_all).performClick();
		cart.findViewById(R.id.confirm_buy).performClick();
		final CourseBuyActivity buy = Robolectric.buildActivity(CourseBuyActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		// The switch is set before the confirm tap that starts the WeChat payment.
		WXAPIFactory.testPaid = true;
		buy.findViewById(R.id.rela_wei_xin).performClick();
		buy.findViewById(R.id.course_confirm_buy).performClick();
		// WeChat answers to the app's result screen, which tells the waiting purchase screen
		final Intent[] wx = new Intent[1];
		// The started intent is stored in a one-slot array because the lambda cannot assign a
		// local variable.
		waitFor(() -> (wx[0] = shadowOf(buy).getNextStartedActivity()) != null);
		assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
		// Building the result screen from WeChat's intent passes the outcome back, and the
		// purchase screen then shows the total of 180.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup();
		waitFor(() -> "购买成功，共180元".equals(toast()));

		Robolectric.buildActivity(CourseShoppingActivity.class).setup();
		// Opening the cart again shows it empty after the purchase.
		waitFor(() -> "购物车是空的".equals(toast()));
	}

	@Test
	public void alipayPaysOneCourseToTheFen() {
		server();
		login();
		CourseBuyActivity buy = buyScreen("C006"); // 88.50: the order is checked to the fen
		com.alipay.sdk.app.PayTask.testPaid = true;
		buy.findViewById(R.id.rela_zhi_fu_bao).performClick();
		buy.findViewById(R.id.course_confirm_buy).performClick();
		// Each poll idles 200 ms so the Alipay call and its reply are processed; the total is
		// shown as 88.5.
		waitFor(() -> {
			idleFor(200);
			return "购买成功，共88.5元".equals(toast());
		});
	}
}
