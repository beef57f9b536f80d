/*
 * Checks the referral screen end to end. The referral count and the gift page's rules come from
 * the stub server. The member's registration link goes out through two WeChat buttons, an SMS
 * intent and a QR code dialog. The test adds one more member referred by the logged-in member
 * before the screen loads, and the expected count of 2 includes that member. The QR bitmap is
 * decoded with ZXing and compared with LINK.
 */
package com.drarivel.books.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.SharedActivity;
import com.drarivel.books.ui.activity.SharedGiftActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** J38: referral count and rules from the server; the link shared by WeChat, SMS and QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The registration link for the logged-in member number 1000001; the WeChat, SMS and QR checks
	 * all compare against it.
	 */
	static final String LINK = "http://127.0.0.1:8083/reg/register.php?hid=1000001";

	@Test
	public void shareShowsReferralsAndSharesLink() throws Exception {
		TestSupport.server();
		TestSupport.login();
		JsonObject referred = new JsonObject();
		referred.addProperty("memberNo", "1000003");
		referred.addProperty("tjNo", "1000001");
		// The member is added before the screen is built, so the screen's first count query
		// already sees it.
		StubServer.start().data().getAsJsonArray("members").add(referred);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		Intent open = SettingsTest.started(main, R.id.rela_user_recommend);
		final SharedActivity s = Robolectric.buildActivity(SharedActivity.class, open).setup().get();
		final TextView count = (TextView) s.findViewById(R.id.text_number);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已推荐人数：2".equals(count.getText().toString());
			}
		});

		final SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
		// The screen's wxApi field is replaced after setup and before the first share click. The
		// proxy keeps the request handed to it and answers false, so no WeChat app is needed.
		ReflectionHelpers.setField(s, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> {
					sent[0] = (SendMessageToWX.Req) args[0];
					return false;
				}));
		s.findViewById(R.id.tv_share1).performClick();
		assertEquals("正在启动微信", TestSupport.toast());
		// The link travels as the webpage object's url, and the fixed recommendation text as the
		// description.
		assertEquals(LINK, sent[0].message.mediaObject.webpageUrl);
		assertEquals("我正在浏览这个,觉得真不错,推荐给你哦~", sent[0].message.description);
		s.findViewById(R.id.tv_share2).performClick();
		assertEquals("正在启动微信", TestSupport.toast());

		// SMS sharing is an ACTION_VIEW intent with the SMS MIME type, and sms_body holds the
		// recommendation text followed by the link.
		Intent sms = SettingsTest.started(s, R.id.tv_share3);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("我正在浏览这个,觉得真不错,推荐给你哦~ 地址:" + LINK, sms.getStringExtra("sms_body"));

		s.findViewById(R.id.tv_share4).performClick();
		ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.erweima);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The pixels are copied into an int array for RGBLuminanceSource; decoding them back to
		// LINK proves the image encodes the link.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals(LINK, new QRCodeReader().decode(bin).getText());

		Intent gift = SettingsTest.started(s, R.id.rela_look_number);
		final SharedGiftActivity g = Robolectric.buildActivity(SharedGiftActivity.class, gift).setup().get();
		// The gift page runs its own query; the person count and rule rows are checked only after
		// its success toast appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "查询成功".equals(TestSupport.toast());
			}
		});
		assertEquals("2人", ((TextView) g.findViewById(R.id.text_person)).getText().toString());
		LinearLayout rules = (LinearLayout) g.findViewById(R.id.text_des);
		// Three rule rows, of which the second must be the referral-code rule.
		assertEquals(3, rules.getChildCount());
		assertEquals("好友注册时填写您的会员号作为推荐码", ((TextView) rules.getChildAt(1)).getText().toString());
	}
}
