/*
 * Robolectric tests of the order in which the login, register, forgot-password and change-password
 * screens check their fields, and of the refusals the stub server sends once every local check
 * passes. steps fills fields row by row and taps submit after each row, expecting one toast. Each
 * row therefore shows that the earlier checks now pass and names the next check that fails. The
 * last row of each table is the first to reach the server and get its refusal. steps ends by
 * checking that the screen has not finished.
 */
package com.drarivel.books.account;

import static com.drarivel.books.account.Acct.set;
import static com.drarivel.books.account.Acct.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.ui.ForgetPasswordActivity;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.RegisterActivity;
import com.drarivel.books.ui.activity.FixLoginPwdActivity;
import com.drarivel.books.ui.activity.FixPayPwdActivity;
import com.drarivel.books.util.CaptchaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checks of the account screens in their order, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Each step sets {field, value} pairs, taps the button and expects the toast. */
	static void steps(Activity a, int button, Object[][] steps) {
		// Each row holds field-id and text pairs followed by the expected toast. A row of length
		// one, such as {"请输入密码"}, only taps. Fields keep their text from earlier rows, so a row
		// changes only what it lists.
		for (Object[] s : steps) {
			// i + 1 < s.length stops before the last element, which is the toast. For {n,
			// "12800138000", toast}, only i = 0 runs.
			for (int i = 0; i + 1 < s.length; i += 2) {
				set(a, (Integer) s[i], (String) s[i + 1]);
			}
			// Acct.tap waits for the progress dialog to clear, so server refusals are compared
			// here the same way as local ones.
			assertEquals(s[s.length - 1], tap(a, button));
		}
		assertFalse(a.isFinishing());
	}

	static String wrong(String code) {
		// Returns a six-digit code that surely differs from the real one: 111111 when the real
		// code is 000000, and 000000 otherwise.
		return code.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void loginChecksInOrderAndServerRefusals() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int n = R.id.name, p = R.id.pwd;
		// abc124 passes the 6-to-20 length check but is not the account's password. The last row
		// passes every local check, and the server refuses a number it does not know.
		steps(a, R.id.bnt_login, new Object[][] {
				{n, "", p, "", "用户名不能为空"},
				{n, "12800138000", "手机号码输入有误"},
				{n, "13800138000", "请输入密码"},
				{p, "abc", "输入6到20位密码"},
				{p, "abc124", "密码错误"},
				{n, "13700137000", p, "abc123", "该手机号未注册"}});
		assertFalse(AccountManager.hasLogin());
	}

	@Test
	public void registerChecksInOrderCaptchaAndTakenPhone() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(a, R.id.register_phone, "1380013800");
		// This number has ten digits and is refused locally, so the stub server records no SMS for
		// it.
		assertEquals("手机号码输入有误", tap(a, R.id.register_get_code));
		assertNull(stubserver.StubServer.lastSms("1380013800"));
		set(a, R.id.register_phone, "13800138000");
		String code = Acct.getCode(a, R.id.register_get_code, "13800138000").replaceAll("\\D", "");
		// The old captcha is kept so that one row can show it is rejected once the image has been
		// tapped.
		String old = CaptchaManager.getInstance().getCode();
		a.findViewById(R.id.register_image_get_code).performClick();
		String captcha = CaptchaManager.getInstance().getCode();
		// The correct SMS code with the image code still empty gives the fill-in prompt again, so
		// that prompt covers both codes. The lower-cased captcha is accepted. The last row is
		// refused because 13800138000 is already registered.
		steps(a, R.id.bnt_registerr, new Object[][] {
				{R.id.register_phone, "", "用户名不能为空"},
				{R.id.register_name, "李四", "身份证号码格式不正确"},
				{R.id.edit_identity11, "11010119800101123y", "身份证号码格式不正确"},
				{R.id.edit_identity11, "110101198001011234", "手机号不能为空"},
				{R.id.register_phone, "12800138000", "手机号码输入有误"},
				{R.id.register_phone, "13800138000", "请填写验证码"},
				{R.id.register_code, wrong(code), "验证码错误"},
				{R.id.register_code, code, "请填写验证码"},
				{R.id.register_image_code, old, "验证码错误"},
				{R.id.register_image_code, captcha.toLowerCase(), "请输入密码"},
				{R.id.register_passward, "abc", "输入6到20位密码"},
				{R.id.register_passward, "abc123", "请输入确认密码"},
				{R.id.register_confirm_password, "abc124", "两次密码不一致"},
				{R.id.register_confirm_password, "abc123", "该手机号已注册"}});
	}

	@Test
	public void smsGatewayFailureIsToldOnBothScreens() {
		// StubServer.start().data() is the server's live JSON. Removing sms makes every gateway
		// request fail, and both screens must show the same failure toast.
		stubserver.StubServer.start().data().remove("sms");
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		set(r, R.id.register_phone, "13700137000");
		assertEquals("请求失败，请稍后再试", tap(r, R.id.register_get_code));
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		set(f, R.id.forget_phone, "13700137000");
		assertEquals("请求失败，请稍后再试", tap(f, R.id.forget_get_code));
	}

	@Test
	public void forgotPasswordChecksInOrderAndUnknownPhone() {
		ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// With the phone empty, the get-code tap is refused before any request is sent.
		assertEquals("手机号码输入有误", tap(a, R.id.forget_get_code));
		set(a, R.id.forget_phone, "13700137000");
		String code = Acct.getCode(a, R.id.forget_get_code, "13700137000").replaceAll("\\D", "");
		// Unlike register, an empty phone here gives the invalid-number toast. The last row passes
		// every local check, and the server refuses the unregistered number.
		steps(a, R.id.forget_confirm, new Object[][] {
				{R.id.forget_phone, "", "手机号码输入有误"},
				{R.id.forget_phone, "13700137000", "请填写验证码"},
				{R.id.forget_code, wrong(code), "验证码错误"},
				{R.id.forget_code, code, "请填写验证码"},
				{R.id.forget_image_code, "zzzzz", "验证码错误"},
				{R.id.forget_image_code, CaptchaManager.getInstance().getCode(), "请输入密码"},
				{R.id.forget_new_pwd, "ab", "输入6到20位密码"},
				{R.id.forget_new_pwd, "xyz789", "请输入确认密码"},
				{R.id.forget_confirm_pwd, "xyz788", "两次密码不一致"},
				{R.id.forget_confirm_pwd, "xyz789", "该手机号未注册"}});
	}

	@Test
	public void loginPasswordChecksInOrderAndWrongOldPassword() {
		TestSupport.login();
		FixLoginPwdActivity a = Robolectric.buildActivity(FixLoginPwdActivity.class).setup().get();
		int o = R.id.fix_old_pwd, n = R.id.fix_new_pwd, c = R.id.fix_confirm_new_pwd;
		// The new and confirm values in row three and row four differ by one digit. The last row
		// makes them equal, so only the server's old-password check is left, and it fails for
		// abc999.
		steps(a, R.id.btn_confirm_fix, new Object[][] {
				{"旧密码不能为空"},
				{o, "abc999", "新密码不能为空"},
				{n, "13812345678", "确认密码不能为空"},
				{c, "13812345679", "两次密码不一致"},
				{n, "new456", c, "new456", "原密码错误"}});
		// After the refusal, the account in memory still holds the password it logged in with.
		assertEquals("abc123", AccountManager.getCurrentAccount().rows.passWord);
	}

	@Test
	public void payPasswordChecksInOrderAndWrongOldPassword() {
		TestSupport.login();
		FixPayPwdActivity a = Robolectric.buildActivity(FixPayPwdActivity.class).setup().get();
		int n = R.id.pay_passward, c = R.id.pay_passward2;
		// The old pay password is set only in the last row, so the checks before it never look at
		// that field. The server refuses 000000.
		steps(a, R.id.bnt_pay_registerr, new Object[][] {
				{"请输入密码"},
				{n, "12345", "输入密码有误"},
				{n, "654321", "请输入确认密码"},
				{c, "654322", "两次密码不一致"},
				{R.id.pay_old_passward, "000000", c, "654321", "原支付密码错误"}});
		// The refusal leaves the member's stored pay password unchanged.
		assertEquals("123456", Acct.member("13800138000").get("pay").getAsString());
	}
}
