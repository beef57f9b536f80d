/*
 * Exercises the member screens reached from the main screen's My tab against the StubServer. These
 * cover points and their ledger, the stored-value card's binding and paid recharge, card records
 * with invoice postage, receipts, coupons, privileges and the profile editor. myTab() logs in and
 * waits for the tab's balances. open() clicks a view, checks which class the started intent names
 * and builds that activity itself. Results of child screens are handed back with receiveResult,
 * and member() reads the server's stored record so a change can be checked there as well as on
 * screen.
 */
package com.drarivel.books.member;

import static com.drarivel.books.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.CardExpenseDetails;
import com.drarivel.books.ui.activity.DZXPActivity;
import com.drarivel.books.ui.activity.DianZiJuanActivity;
import com.drarivel.books.ui.activity.DzxpDetailsActivity;
import com.drarivel.books.ui.activity.IntegralRuleActivity;
import com.drarivel.books.ui.activity.JiFenDetails;
import com.drarivel.books.ui.activity.MyPrivilegeActivity;
import com.drarivel.books.ui.activity.cperson.PersonExpenseActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoSignatureActivity;
import com.drarivel.books.ui.activity.cperson.PersonIntegralActivity;
import com.drarivel.books.ui.timepicker.WheelViewDialog;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;
import com.drarivel.books.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The My tab and the member jobs J23-J29, each driven from the My tab against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	/**
	 * Base address of the member actions; member() appends an action name and the demo member's
	 * number.
	 */
	static final String MEMBER = "http://127.0.0.1:8089/qj-web-rfid/mobile/member/";

	/** Logs the demo member in, opens the main screen on the My tab and waits for the server's balances. */
	static MainActivity myTab() {
		TestSupport.server();
		TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		// The My tab's texts are expected in one run, each followed by |, so the name, level,
		// points and both card balances must all match in this order.
		waitText(main, "姓名：演示会员|等级(1/10000)|120|积分|200|提货卡|50.3|图书卡|");
		return main;
	}

	/** Taps a view and starts the activity it asked for (checked against the expected class). */
	static <T extends Activity> T open(Activity from, View tap, Class<T> cls) {
		// Toasts are reset first so a toast asserted after the new screen opens belongs to it and
		// not to an earlier step.
		ShadowToast.reset();
		tap.performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup() carries the screen through create, start and resume, so it issues its opening
		// requests as it would on a device.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void waitText(final Activity a, final String s) {
		try {
			// Each poll idles the main looper for 50 ms so responses posted to it are applied
			// before the view texts are read again.
			TestSupport.waitFor(() -> {
				TestSupport.idleFor(50);
				return TestSupport.texts(a.getWindow().getDecorView()).contains(s);
			});
		} catch (AssertionError e) {
			// A timeout is rethrown with the texts actually shown, which tells a wrong value apart
			// from a slow answer.
			throw new AssertionError(s + " not in " + TestSupport.texts(a.getWindow().getDecorView()));
		}
	}

	static String member(String action) {
		// Reads the member record as the server now holds it, so a test can check that a change
		// was sent and not only displayed.
		return TestSupport.get(MEMBER + action + "?memberNo=1000001");
	}

	static int count(ListView lv) {
		// A list with no adapter yet counts as 0 rows instead of throwing.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@Test
	public void myTabLoggedOutThenLoggedIn() {
		TestSupport.server();
		// Without TestSupport.login the tab shows its logged-out panel, and member entries such as
		// orders are refused with a toast.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rela_not_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rela_has_login).getVisibility());
		main.findViewById(R.id.rela_user_order).performClick();
		assertEquals("你还没有登录", TestSupport.toast());

		// Login is started for a result and finishes on success; its result must be passed back to
		// main by hand before main switches to the logged-in panel.
		main.findViewById(R.id.rela_not_login).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("13800138000");
		((EditText) login.findViewById(R.id.pwd)).setText("abc123");
		login.findViewById(R.id.bnt_login).performClick();
		TestSupport.waitFor(login::isFinishing);
		shadowOf(main).receiveResult(i, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rela_has_login).getVisibility());
		String my = TestSupport.texts(main.getWindow().getDecorView());
		assertTrue(my, my.contains("姓名：演示会员|等级(1/10000)|120|积分|200|提货卡|50.3|图书卡|"));
	}

	@Test
	public void j23PointsBalanceHistoryAndRules() {
		MainActivity main = myTab();
		PersonIntegralActivity points = open(main, main.findViewById(R.id.account_integral_card), PersonIntegralActivity.class);
		waitText(points, "120积分");

		JiFenDetails details = open(points, points.findViewById(R.id.ji_fen_details), JiFenDetails.class);
		ListView lv = (ListView) details.findViewById(R.id.card_listview);
		// The first page holds 10 ledger rows and there are 12 in all, so one load-more brings 12,
		// and a second gets the last-page toast with the count still 12.
		TestSupport.waitRows(lv, 10);
		waitText(details, "购书积分|2025-06-05 12:00:00|85|");
		details.onLoadMore();
		TestSupport.waitRows(lv, 12);
		details.onLoadMore();
		waitToast("最后一页");
		assertEquals(12, count(lv));
		// a load-more that fails ends its spinner
		StubServer.start().data().remove("ledger");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) details.findViewById(R.id.swipe_refresh);
		swipe.setLoading(true); // as a pull up does
		details.onLoadMore();
		waitToast("请求失败");
		// The footer going back to its pull-up text shows the loading state set just above was
		// undone.
		assertTrue(TestSupport.texts(swipe).contains("上拉加载更多"));

		IntegralRuleActivity rules = open(points, points.findViewById(R.id.ji_fen_rule), IntegralRuleActivity.class);
		waitText(rules, "1.每日签到一次可获得5积分");
	}

	@Test
	public void j24CardBalanceBindAndPaidRecharge() {
		MainActivity main = myTab();
		PersonExpenseActivity card = open(main, main.findViewById(R.id.account_expense_card), PersonExpenseActivity.class);
		TextView balance = (TextView) card.findViewById(R.id.tv_expense_balance);
		waitText(card, "提货卡|");
		// The balance arrives after the page's own request, so it is polled for instead of read
		// once.
		TestSupport.waitFor(() -> "200".equals(balance.getText().toString()));

		card.findViewById(R.id.btn_bang_ding).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.card_number)).setText("6200111122223333");
		d.findViewById(R.id.bind_confirm).performClick();
		waitToast("绑定成功，充值100元");
		// Binding the card credits 100, so the balance view goes from 200 to 300.
		assertEquals("300", balance.getText().toString());

		// testPaid makes the payment SDK report the payment as paid; it is reset in finally
		// because later tests expect unpaid payments.
		WXAPIFactory.testPaid = true;
		try {
			((AdapterView<?>) card.findViewById(R.id.gv_expense)).performItemClick(null, 0, 0);
			// An amount (first grid item), a method and the submit button are all needed;
			// cardChecksAndRefusedCards shows the toast each missing one gives.
			card.findViewById(R.id.rela_wei_xin).performClick();
			card.findViewById(R.id.btn_chong_zhi).performClick();
			// The pay screen is the activity started within 1000 ms, and building
			// WXPayEntryActivity with its intent is what completes the recharge, as the toast
			// shows.
			Intent pay = TestSupport.nextStarted(card, 1000);
			Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
			waitToast("充值成功");
		} finally {
			WXAPIFactory.testPaid = false;
		}
		// The first grid item is worth 100 here: 300 becomes 400, and the server's record agrees.
		assertEquals("400", balance.getText().toString());
		assertTrue(member("memberZxjfcx").contains("\"xfk\":\"400\""));
	}

	@Test
	public void j25CardRecordsAndInvoicePostage() {
		MainActivity main = myTab();
		PersonExpenseActivity card = open(main, main.findViewById(R.id.account_expense_card), PersonExpenseActivity.class);
		CardExpenseDetails details = open(card, card.findViewById(R.id.tv_title_right), CardExpenseDetails.class);
		ListView lv = (ListView) details.findViewById(R.id.card_listview);
		waitText(details, "面馆消费|2025-06-02 12:10:00|");
		// Spending rows show their amount as negative; the first page has 10 rows and one
		// load-more makes 12.
		assertEquals("-30", ((TextView) lv.getChildAt(0).findViewById(R.id.card_pay_money)).getText().toString());
		assertEquals(10, count(lv));
		details.onLoadMore();
		TestSupport.waitRows(lv, 12);

		// Paying postage for the first record's invoice is taken from the card: a balance of 200
		// at the start becomes 192, a postage of 8.
		lv.getChildAt(0).findViewById(R.id.card_fa_piao).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.fa_piao_address)).setText("北京市东城区1号");
		d.findViewById(R.id.you_ji_fa_piao).performClick();
		waitToast("支付邮费成功");
		assertTrue(member("memberZxjfcx").contains("\"xfk\":\"192\""));

		// The same PersonExpenseActivity, opened from the book-card entry, lists that card's
		// records, 3 in all.
		PersonExpenseActivity book = open(main, main.findViewById(R.id.account_book_card), PersonExpenseActivity.class);
		CardExpenseDetails bookDetails = open(book, book.findViewById(R.id.tv_title_right), CardExpenseDetails.class);
		waitText(bookDetails, "购买呐喊|2025-06-05 12:00:00|");
		assertEquals(3, count((ListView) bookDetails.findViewById(R.id.card_listview)));
	}

	@Test
	public void j26ReceiptsListPagingAndDetail() {
		MainActivity main = myTab();
		DZXPActivity list = open(main, main.findViewById(R.id.rela_user_order), DZXPActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.dzxp_listview);
		waitText(list, "图书卡|2025-06-05 12:00:00|40.0￥|");
		assertEquals(10, count(lv));
		list.onLoadMore();
		TestSupport.waitRows(lv, 12);
		list.onLoadMore();
		waitToast("最后一页");

		// Tapping the first row passes that receipt's number to the detail screen as the danhao
		// extra.
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals("X0012", i.getStringExtra("danhao"));
		DzxpDetailsActivity detail = Robolectric.buildActivity(DzxpDetailsActivity.class, i).setup().get();
		// the detail is the whole receipt the list row shows: both items, 40 in all
		waitText(detail, "商品名称：      呐喊、边城|支付类型：      图书卡|购买数量：      2|总共消费：      40");
	}

	@Test
	public void j27CouponsWithExpiryBackgrounds() {
		MainActivity main = myTab();
		DianZiJuanActivity coupons = open(main, main.findViewById(R.id.rela_user_dzj), DianZiJuanActivity.class);
		waitText(coupons, "满100减10购书券|有效期：2020-12-31 23:59:59|咖啡买一赠一券|有效期：2030-12-31 23:59:59|");
		ListView lv = (ListView) coupons.findViewById(R.id.dzj_listview);
		// The row background follows the coupon's expiry: the first coupon has already expired and
		// gets dzj_bg_3, while the still-valid second gets dzj_bg_1.
		assertEquals(R.mipmap.dzj_bg_3, bg(lv.getChildAt(0)));
		assertEquals(R.mipmap.dzj_bg_1, bg(lv.getChildAt(1)));
	}

	static int bg(View row) {
		// Compares the resource the background drawable was created from, which the shadow exposes
		// as getCreatedFromResId.
		return shadowOf(row.findViewById(R.id.rela_bg_icon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void j28PrivilegesByLevel() {
		MainActivity main = myTab();
		MyPrivilegeActivity tq = open(main, main.findViewById(R.id.rela_user_privilege), MyPrivilegeActivity.class);
		// Privilege 2 is refused for the member's level at once, while privilege 1 opens after a
		// delay; 1500 ms of idle let it hide its row and show privilege_test.
		waitToast("查询成功");
		tq.findViewById(R.id.rela_privilege2).performClick();
		assertEquals("当前等级不能查看", TestSupport.toast());
		tq.findViewById(R.id.rela_privilege1).performClick();
		TestSupport.idleFor(1500);
		assertEquals(View.VISIBLE, tq.findViewById(R.id.privilege_test).getVisibility());
		assertEquals(View.INVISIBLE, tq.findViewById(R.id.rela_privilege1).getVisibility());
	}

	@Test
	public void j29ProfileLoadEditAndSave() {
		MainActivity main = myTab();
		PersonInfoActivity info = open(main, main.findViewById(R.id.user_icon), PersonInfoActivity.class);
		waitText(info, "书虫|");
		String shown = TestSupport.texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("11010***1234|") && shown.contains("男|") && shown.contains("1990-01-01|")
				&& shown.contains("北京市东城区|") && shown.contains("阅读|"));

		edit(info, R.id.rela_nickname, "小书虫");
		edit(info, R.id.rela_user_info_signature, "开卷有益");
		info.findViewById(R.id.rela_user_info_sex).performClick();
		ListView sex = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		// The sex chooser is a list dialog; item 1 turns the loaded value into the other choice,
		// as the check below shows.
		sex.performItemClick(null, 1, 1);

		info.findViewById(R.id.rela_user_info_date).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		WheelViewDialog wheel = Robolectric.buildActivity(WheelViewDialog.class, i).setup().get();
		((DatePicker) wheel.findViewById(R.id.wheel_date_picker)).updateDate(1965, 4, 6);
		// The picker was set to month index 4, and DatePicker counts months from 0, so the date
		// comes back with month 05.
		wheel.findViewById(R.id.wheel_btn_ok).performClick();
		// The picker's result intent carries the chosen date back to the profile.
		shadowOf(info).receiveResult(i, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());

		shown = TestSupport.texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小书虫|") && shown.contains("女|") && shown.contains("1965-05-06|")
				&& shown.contains("开卷有益|"));
		// The save must send the edited fields together with the untouched name and love values as
		// the server holds them.
		info.findViewById(R.id.tv_title_right).performClick();
		waitToast("保存成功");
		// the ID was never edited on this device: the save carries the ID as loaded
		String saved = member("memberCx");
		assertTrue(saved, saved.contains("\"aliasName\":\"小书虫\"") && saved.contains("\"sex\":\"女\"")
				&& saved.contains("\"birthday\":\"1965-05-06\"") && saved.contains("\"memberName\":\"演示会员\"")
				&& saved.contains("\"zjId\":\"110101199001011234\"") && saved.contains("\"love\":\"阅读\""));
	}

	/** Opens the text editor of a profile row, types and saves, and hands the return to the profile. */
	static void edit(PersonInfoActivity info, int row, String text) {
		// Each profile row opens the same PersonInfoSignatureActivity for its text.
		info.findViewById(row).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		PersonInfoSignatureActivity editor = Robolectric.buildActivity(PersonInfoSignatureActivity.class, i).setup().get();
		((EditText) editor.findViewById(R.id.edit_signature)).setText(text);
		editor.findViewById(R.id.btn_save).performClick();
		// A save with text finishes the editor; an empty nickname keeps it open, as
		// profileChecksAndAreaPicker shows.
		assertTrue(editor.isFinishing());
		// Only the result code is passed back, with no data intent, yet the new text still shows
		// on the profile afterwards.
		shadowOf(info).receiveResult(i, shadowOf(editor).getResultCode(), null);
	}
}
