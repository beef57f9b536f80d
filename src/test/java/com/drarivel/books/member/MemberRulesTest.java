/*
 * Covers the refusals and failure paths behind the member screens, reusing MemberJobsTest's myTab,
 * open, waitText and member helpers. The cases are input checks on card binding, recharge and
 * invoices, recharges that are or are not paid, failing ledger and postage requests, and the
 * profile's nickname and ID checks with the area picker. The avatar picked from the gallery and
 * cropped is covered too. Failures come from removing a collection from the StubServer's data, and
 * payments are marked paid through the SDK classes' testPaid flags, which the test resets in
 * finally.
 */
package com.drarivel.books.member;

import static com.drarivel.books.member.MemberJobsTest.member;
import static com.drarivel.books.member.MemberJobsTest.myTab;
import static com.drarivel.books.member.MemberJobsTest.open;
import static com.drarivel.books.member.MemberJobsTest.waitText;
import static com.drarivel.books.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.SplashActivity;
import com.drarivel.books.ui.activity.CardExpenseDetails;
import com.drarivel.books.ui.activity.cperson.PersonExpenseActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoIdentityActivity;
import com.drarivel.books.ui.activity.cperson.PersonInfoSignatureActivity;
import com.drarivel.books.ui.activity.place.FindPlaceActivity;
import com.drarivel.books.widget.swiperefresh.SwipeRefreshLayout;
import com.drarivel.books.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The rules and error paths the member jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {

	/**
	 * Opens the bind dialog, types the card password and confirms; the caller reads the outcome
	 * from a toast.
	 */
	static void bind(Activity card, String pass) {
		card.findViewById(R.id.btn_bang_ding).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.card_number)).setText(pass);
		d.findViewById(R.id.bind_confirm).performClick();
	}

	@Test
	public void cardChecksAndRefusedCards() {
		MainActivity main = myTab();
		PersonExpenseActivity card = open(main, main.findViewById(R.id.account_expense_card), PersonExpenseActivity.class);
		TextView balance = (TextView) card.findViewById(R.id.tv_expense_balance);
		TestSupport.waitFor(() -> "200".equals(balance.getText().toString()));
		// A blank entry is refused on the device, so its toast is checked at once; the next two
		// entries are refused by the server, so their toasts are waited for.
		bind(card, " ");
		assertEquals("卡密不能为空", TestSupport.toast());
		bind(card, "6200000000000000");
		waitToast("卡密错误");
		bind(card, "6200777788889999");
		waitToast("该卡已被使用");
		// Refused cards leave the balance at 200.
		assertEquals("200", balance.getText().toString());

		// The amount is checked before the method: no amount gives the amount toast, and a typed
		// 50 then gives the method toast.
		card.findViewById(R.id.btn_chong_zhi).performClick();
		assertEquals("请选择充值金额", TestSupport.toast());
		((EditText) card.findViewById(R.id.other_money)).setText("50");
		card.findViewById(R.id.btn_chong_zhi).performClick();
		assertEquals("请选择充值方式", TestSupport.toast());
		// a touch on the page while no field holds the focus; an amount that is no number; a failed prepare
		card.findViewById(R.id.other_money).clearFocus();
		View root = card.findViewById(R.id.thk_root);
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() / 2, 1, 0));
		((EditText) card.findViewById(R.id.other_money)).setText(".");
		// With a method now chosen, the amount of "." still counts as no amount, and the amount
		// toast comes back.
		card.findViewById(R.id.rela_wei_xin).performClick();
		card.findViewById(R.id.btn_chong_zhi).performClick();
		assertEquals("请选择充值金额", TestSupport.toast());
		// Without orders on the server, the recharge's prepare request fails, which must close the
		// waiting dialog.
		StubServer.start().data().remove("orders");
		((EditText) card.findViewById(R.id.other_money)).setText("50");
		card.findViewById(R.id.btn_chong_zhi).performClick();
		waitToast("请求出错");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PersonExpenseActivity book = open(main, main.findViewById(R.id.account_book_card), PersonExpenseActivity.class);
		waitText(book, "|50.3|");
		// The invoice dialog checks the address before the invoice info; once both are filled it
		// closes, and the screen shows the two joined.
		book.findViewById(R.id.book_fa_piao1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.fa_piao_confirm).performClick();
		assertEquals("地址不能为空", TestSupport.toast());
		((EditText) d.findViewById(R.id.fa_piao_address)).setText("南京市玄武区");
		d.findViewById(R.id.fa_piao_confirm).performClick();
		assertEquals("发票信息不能为空", TestSupport.toast());
		((EditText) d.findViewById(R.id.fa_piao_info)).setText("个人");
		d.findViewById(R.id.fa_piao_confirm).performClick();
		assertFalse(d.isShowing());
		assertEquals("南京市玄武区个人", ((TextView) book.findViewById(R.id.book_fa_piao_info)).getText().toString());
	}

	@Test
	public void unpaidRechargeCreditsNothingPaidAlipayCredits() throws Exception {
		MainActivity main = myTab();
		PersonExpenseActivity card = open(main, main.findViewById(R.id.account_expense_card), PersonExpenseActivity.class);
		TextView balance = (TextView) card.findViewById(R.id.tv_expense_balance);
		TestSupport.waitFor(() -> "200".equals(balance.getText().toString()));
		((AdapterView<?>) card.findViewById(R.id.gv_expense)).performItemClick(null, 1, 1);

		// Grid position 1 is worth 200 here, as the later paid recharge taking 200 to 400 shows.
		card.findViewById(R.id.rela_wei_xin).performClick();
		card.findViewById(R.id.btn_chong_zhi).performClick();
		// testPaid is off, so the payment comes back unpaid and nothing may be credited.
		Robolectric.buildActivity(WXPayEntryActivity.class, TestSupport.nextStarted(card, 1000)).setup();

		card.findViewById(R.id.rela_zhi_fu_bao).performClick();
		card.findViewById(R.id.btn_chong_zhi).performClick();
		// The sleep and the idle after the dialog closes give any late credit time to arrive
		// before the balance is checked.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(1000);
		TestSupport.idleFor(1000);
		assertEquals("200", balance.getText().toString());
		// memberXfkcx lists the card's records; no recharge of 200 may be among them.
		assertFalse(member("memberXfkcx").contains("充值\",\"number\":\"200\""));

		// With testPaid on, the same click with the other payment method is credited 200.
		com.alipay.sdk.app.PayTask.testPaid = true;
		try {
			card.findViewById(R.id.btn_chong_zhi).performClick();
			waitToast("充值成功");
		} finally {
			com.alipay.sdk.app.PayTask.testPaid = false;
		}
		assertEquals("400", balance.getText().toString());
		assertTrue(member("memberZxjfcx").contains("\"xfk\":\"400\""));
	}

	@Test
	public void cardRecordWithoutAmountAndFailedRequests() {
		MainActivity main = myTab();
		// The record's amount is blanked before its screen opens, and the record must still be
		// shown with its postage paid.
		for (JsonElement e : StubServer.start().data().getAsJsonArray("ledger")) {
			if ("面馆消费".equals(e.getAsJsonObject().get("name").getAsString())) {
				e.getAsJsonObject().addProperty("number", "");
			}
		}
		PersonExpenseActivity card = open(main, main.findViewById(R.id.account_expense_card), PersonExpenseActivity.class);
		CardExpenseDetails details = open(card, card.findViewById(R.id.tv_title_right), CardExpenseDetails.class);
		waitText(details, "面馆消费|2025-06-02 12:10:00|");
		ListView lv = (ListView) details.findViewById(R.id.card_listview);
		invoice(lv, "北京市东城区1号");
		waitToast("支付邮费成功");

		// a load-more and a postage payment that fail end their spinner and dialog
		StubServer.start().data().remove("ledger");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) details.findViewById(R.id.swipe_refresh);
		swipe.setLoading(true); // as a pull up does
		details.onLoadMore();
		waitToast("");
		assertTrue(TestSupport.texts(swipe).contains("上拉加载更多"));
		invoice(lv, "北京市东城区1号");
		// The failing postage payment must leave no dialog showing.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void invoice(ListView lv, String address) {
		lv.getChildAt(0).findViewById(R.id.card_fa_piao).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.fa_piao_address)).setText(address);
		d.findViewById(R.id.you_ji_fa_piao).performClick();
	}

	@Test
	public void profileChecksAndAreaPicker() {
		Robolectric.buildActivity(SplashActivity.class).create(); // first start copies place_v5.db
		MainActivity main = myTab();
		PersonInfoActivity info = open(main, main.findViewById(R.id.user_icon), PersonInfoActivity.class);
		waitText(info, "书虫|");

		info.findViewById(R.id.rela_nickname).performClick();
		Intent i = shadowOf(info).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(PersonInfoSignatureActivity.class, i).setup().get();
		// Saving with no nickname typed is refused, and the editor stays open.
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("昵称不能为空", TestSupport.toast());
		assertFalse(editor.isFinishing());

		info.findViewById(R.id.rela_user_info_identity).performClick();
		i = shadowOf(info).getNextStartedActivity();
		PersonInfoIdentityActivity id = Robolectric.buildActivity(PersonInfoIdentityActivity.class, i).setup().get();
		EditText edit = (EditText) id.findViewById(R.id.edit_identity);
		edit.setText("1101051949123100"); // a digit short: refused, the screen stays
		id.findViewById(R.id.btn_save).performClick();
		assertEquals("身份证号码格式不正确", TestSupport.toast());
		assertFalse(id.isFinishing());
		// Eighteen characters ending in X are accepted, and the screen finishes.
		edit.setText("11010519491231002X");
		id.findViewById(R.id.btn_save).performClick();
		assertTrue(id.isFinishing());
		// The identity screen is handed back as cancelled, yet the new ID shows on the profile
		// below.
		shadowOf(info).receiveResult(i, Activity.RESULT_CANCELED, null);

		info.findViewById(R.id.rela_user_info_address).performClick();
		i = shadowOf(info).getNextStartedActivity();
		FindPlaceActivity place = Robolectric.buildActivity(FindPlaceActivity.class, i).setup().get();
		AdapterView<?> grid = (AdapterView<?>) place.findViewById(R.id.gv_place);
		// The place grid goes from province to city to district: position 2 opens a province with
		// its cities, position 1 then a city with its districts, and a third pick finishes with
		// the names joined by spaces.
		grid.performItemClick(null, 2, 0);
		waitText(place, "江苏省|南京市|苏州市|");
		grid.performItemClick(null, 1, 0);
		waitText(place, "江苏省 苏州市|姑苏区|吴中区|相城区|");
		grid.performItemClick(null, 1, 0);
		assertTrue(place.isFinishing());
		shadowOf(info).receiveResult(i, shadowOf(place).getResultCode(), null);

		String shown = TestSupport.texts(info.getWindow().getDecorView());
		// The ID is shown masked, keeping its first five and last four characters with *** between
		// them.
		assertTrue(shown, shown.contains("11010***002X|") && shown.contains("江苏省 苏州市 吴中区|"));
		info.findViewById(R.id.tv_title_right).performClick();
		waitToast("保存成功");
		// The save sends the full ID and the area exactly as picked.
		String saved = member("memberCx");
		assertTrue(saved, saved.contains("\"zjId\":\"11010519491231002X\"") && saved.contains("\"areaName\":\"江苏省 苏州市 吴中区\""));
	}

	@Test
	public void avatarFromGalleryThroughCrop() throws Exception {
		MainActivity main = myTab();
		main.findViewById(R.id.user_icon).performClick();
		Intent infoIntent = shadowOf(main).getNextStartedActivity();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, infoIntent).setup().get();

		// Item 1 of the photo dialog starts a gallery pick (ACTION_PICK).
		pickPhoto(info, 1);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picture = new File(info.getCacheDir(), "picked.png");
		writePicture(picture);
		// The picked Uri goes on to a crop request on that same Uri, which names its output file
		// in EXTRA_OUTPUT.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());
		// The test writes the cropped picture to that output path itself before answering the
		// crop.
		writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

		// A BitmapDrawable in the icon shows the cropped file was read back.
		assertTrue(((ImageView) info.findViewById(R.id.iv_user_info_icon)).getDrawable() instanceof BitmapDrawable);

		// a save that fails (a folder stands where its file goes, named by the time) keeps the avatar saved before
		String saved = new PreferenceStore(info).getString("key.person.info.photo", "");
		pickPhoto(info, 1);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		crop = shadowOf(info).getNextStartedActivity();
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePicture(out);
		// A folder is made for every millisecond of the next 3 s under the save's file name
		// pattern, so whenever the save reads the time, a directory already holds its path and the
		// write fails.
		for (long ms = System.currentTimeMillis(), end = ms + 3000; ms < end; ms++) {
			new File(out.getParent(), "useImagePath" + ms + ".imgj").mkdir();
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The photo preference keeps the value read before the failing save.
		assertEquals(saved, new PreferenceStore(info).getString("key.person.info.photo", ""));
		shadowOf(main).receiveResult(infoIntent, Activity.RESULT_CANCELED, null);
		// After the profile is handed back to main, the My tab's icon still holds a bitmap.
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) main.findViewById(R.id.user_icon)).getDrawable();
		assertNotNull(icon.getBitmap());
	}

	static void pickPhoto(PersonInfoActivity info, int item) {
		info.findViewById(R.id.rela_user_info_icon).performClick();
		// The chooser dialog's content holds its item list as its first child.
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(null, item, item);
	}

	static void writePicture(File f) throws Exception {
		// Parent folders are made first so the 600x600 solid-colour PNG can be written to the
		// crop's output path as well.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
