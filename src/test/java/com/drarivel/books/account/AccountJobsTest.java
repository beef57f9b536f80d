/*
 * Robolectric tests that walk the account screens end to end against the stub server. They cover
 * registering with an SMS code and an image captcha and then logging in, resetting a forgotten
 * password, logging out from settings, and changing the login and pay passwords. Each test builds
 * its activities itself and chains them: it takes the intent a click started and passes it to the
 * next buildActivity, and answers it later with receiveResult. Typing and taps go through the Acct
 * helpers. Acct.tap waits until a toast exists and the screen's progressDialog field is null, so a
 * toast that depends on the server is read only after the reply is handled. Outcomes are checked
 * on screen and in the server's member records returned by Acct.member.
 */
package com.drarivel.books.account;

import static com.drarivel.books.account.Acct.set;
import static com.drarivel.books.account.Acct.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.ui.ForgetPasswordActivity;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.RegisterActivity;
import com.drarivel.books.ui.activity.FixLoginPwdActivity;
import com.drarivel.books.ui.activity.FixPayPwdActivity;
import com.drarivel.books.ui.activity.MySettingActivity;
import com.drarivel.books.util.CaptchaManager;
import com.drarivel.books.util.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J5 register, J6 forgot password, J7 log out, J30 login password, J31 pay password (J4 log in: MemberJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, ahead of any activity being built.
		TestSupport.server();
	}

	@Test
	public void j5RegisterWithSmsCodeAndCaptchaThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// The register intent is kept as ask because receiveResult further down must answer this
		// same intent.
		Intent ask = shadowOf(login).getNextStartedActivity();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, ask).setup().get();
		// Reading the captcha before and after tapping the image proves that the tap draws a new
		// code.
		String first = CaptchaManager.getInstance().getCode();
		r.findViewById(R.id.register_image_get_code).performClick();
		assertNotEquals(first, CaptchaManager.getInstance().getCode());

		set(r, R.id.register_phone, "13700137000");
		// Acct.getCode returns the whole SMS text that the stub server recorded for this phone,
		// not just its digits, once the progress dialog has closed.
		String sms = Acct.getCode(r, R.id.register_get_code, "13700137000");
		TextView getCode = (TextView) r.findViewById(R.id.register_get_code);
		// While the countdown runs, the button shows a number of seconds and is disabled.
		assertTrue(getCode.getText().toString().matches("\\d+秒"));
		assertFalse(getCode.isEnabled());

		// the phone receives the SMS: the app offers the code and fills it in
		Acct.deliverSms("1069000", "【新华书店】" + sms);
		Dialog offer = ShadowDialog.getLatestDialog();
		String offered = ((TextView) offer.findViewById(R.id.register_sms_code)).getText().toString();
		// Confirming fills register_code. The filled code is then matched against both the dialog
		// text and the SMS, which proves the digits picked out are the ones that were sent.
		offer.findViewById(R.id.confirm).performClick();
		String code = Acct.text(r, R.id.register_code);
		assertEquals("您的注册验证码为：" + code + "点击确认按钮自动填写。", offered);
		assertEquals("您的注册验证码是：" + code + "请完成注册", sms);

		// Idling 61000 ms runs past the countdown, so the button returns to its retry label and is
		// enabled again.
		TestSupport.idleFor(61000);
		assertEquals("重新获取", getCode.getText().toString());
		assertTrue(getCode.isEnabled());

		set(r, R.id.register_name, "张三");
		set(r, R.id.edit_identity11, "11010119800101123X");
		set(r, R.id.register_image_code, CaptchaManager.getInstance().getCode().toUpperCase());
		set(r, R.id.register_tuijian, "1000001");
		set(r, R.id.register_passward, "pass99");
		set(r, R.id.register_confirm_password, "pass99");
		// The image code above was entered upper-cased, so success here shows that the captcha
		// check ignores case.
		assertEquals("注册成功", tap(r, R.id.bnt_registerr));
		assertTrue(r.isFinishing());
		// The server's record must hold the name, ID number and tjNo exactly as they were entered.
		JsonObject m = Acct.member("13700137000");
		assertEquals("张三", m.get("memberName").getAsString());
		assertEquals("11010119800101123X", m.get("zjId").getAsString());
		assertEquals("1000001", m.get("tjNo").getAsString());

		// No data is passed back, so the phone number that the login screen shows afterwards
		// cannot come from the result intent.
		shadowOf(login).receiveResult(ask, 0, null);
		assertEquals("13700137000", Acct.text(login, R.id.name));
		set(login, R.id.pwd, "pass99");
		assertEquals("登录成功", tap(login, R.id.bnt_login));
		assertTrue(AccountManager.hasLogin());
	}

	@Test
	public void j6ForgotPasswordSetsNewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpwd).performClick();
		ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		set(f, R.id.forget_phone, "13800138000");
		// The code field is later given only the digits of this SMS, taken with replaceAll("\\D",
		// "").
		String sms = Acct.getCode(f, R.id.forget_get_code, "13800138000");
		assertTrue(((TextView) f.findViewById(R.id.forget_get_code)).getText().toString().matches("\\d+秒"));
		set(f, R.id.forget_code, sms.replaceAll("\\D", ""));
		set(f, R.id.forget_image_code, CaptchaManager.getInstance().getCode());
		set(f, R.id.forget_new_pwd, "xyz789");
		set(f, R.id.forget_confirm_pwd, "xyz789");
		// The image code is typed exactly as CaptchaManager holds it.
		assertEquals("密码已重置", tap(f, R.id.forget_confirm));
		assertTrue(f.isFinishing());

		// Logging in with the new password proves that the reset reached the server.
		TestSupport.login("13800138000", "xyz789");
		assertTrue(AccountManager.hasLogin());
	}

	@Test
	public void j7LogoutClearsAccountAndOpensLogin() {
		TestSupport.login();
		PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
		// A nickname is stored first so the test can check that logging out empties it.
		prefs.saveString("key.person.info.nickname", "书虫");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		main.findViewById(R.id.rela_user_setting).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class, open).setup().get();
		s.findViewById(R.id.exit_login).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the confirmation dialog logs out.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(10);
		assertFalse(AccountManager.hasLogin());
		assertEquals("", prefs.getString("key.account.mumber.number", "x"));
		assertEquals("", prefs.getString("key.person.info.nickname", "x"));
		// Logging out starts LoginActivity. Answering that intent finishes settings, and answering
		// main's intent shows the not-logged-in panel.
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		shadowOf(s).receiveResult(next, 0, null);
		assertTrue(s.isFinishing());
		shadowOf(main).receiveResult(open, 0, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rela_not_login).getVisibility());
	}

	@Test
	public void j30ChangeLoginPassword() {
		TestSupport.login();
		MySettingActivity s = Acct.settings(Robolectric.buildActivity(MainActivity.class).setup().get());
		FixLoginPwdActivity f = Robolectric.buildActivity(FixLoginPwdActivity.class,
				Acct.passwordRow(s, R.id.rela_fix_login_password)).setup().get();
		set(f, R.id.fix_old_pwd, "abc123");
		set(f, R.id.fix_new_pwd, "new456");
		set(f, R.id.fix_confirm_new_pwd, "new456");
		assertEquals("密码修改成功", tap(f, R.id.btn_confirm_fix));
		assertTrue(f.isFinishing());
		// The new password is stored both locally under key.account.login.pwd and in the server
		// record.
		assertEquals("new456", new PreferenceStore(f).getString("key.account.login.pwd", ""));
		assertEquals("new456", Acct.member("13800138000").get("passWord").getAsString());
		TestSupport.login("13800138000", "new456");
		// TestSupport.login with the new password must give the login success toast.
		assertEquals("登录成功", TestSupport.toast());
	}

	@Test
	public void j31SetPayPassword() {
		// A different account is used here; its record is the one checked after the pay password
		// is set.
		TestSupport.login("13900139000", "abc123");
		MySettingActivity s = Acct.settings(Robolectric.buildActivity(MainActivity.class).setup().get());
		FixPayPwdActivity f = Robolectric.buildActivity(FixPayPwdActivity.class,
				Acct.passwordRow(s, R.id.rela_fix_pay_password)).setup().get();
		set(f, R.id.pay_passward, "654321");
		set(f, R.id.pay_passward2, "654321");
		assertEquals("支付密码设置成功", tap(f, R.id.bnt_pay_registerr));
		assertTrue(f.isFinishing());
		// The pay password is stored in the member record's pay field.
		assertEquals("654321", Acct.member("13900139000").get("pay").getAsString());
	}
}
