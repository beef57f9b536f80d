/*
 * Robolectric tests for MainActivity's home tab, all using the data served after server() is
 * called. The banner pager is checked for its start page, its timed advance, its pause while
 * touched, and the screen and key each banner opens. The sign-in button and the member card button
 * are checked before and after login(). The banners, shown and tap helpers wait for the pager's
 * adapter, find the page now in view and click it, then return the intent that click started.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.BannerDetailsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home tab: banners (J8), daily sign-in (J9), e-member card (J10). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Returns the pager only once it has an adapter, because the banners arrive from the server
	 * after the activity is set up; the tests read getCurrentItem right away and would otherwise
	 * see the empty pager.
	 */
	static ViewPager banners(MainActivity main) {
		final ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	/** The banner view the pager shows now. */
	static View shown(ViewPager pager) {
		// Finds the child whose left edge sits at currentItem times the pager width, for example
		// item 600 with a width of 480 gives 288000.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no child sits at that offset, for example when the pager has not laid out
		// the current page yet.
		throw new AssertionError("no banner shown");
	}

	static Intent tap(MainActivity main, ViewPager pager, int item) {
		// Passing false jumps without a smooth scroll, and the 100 ms idle lets layout place the
		// new page so shown can find it.
		pager.setCurrentItem(item, false);
		idleFor(100);
		shown(pager).performClick();
		// Gives the intent the banner's click started, or null if the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void bannersLoopScrollAndOpenTheirPage() {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = banners(main);
		assertEquals(600, pager.getCurrentItem()); // 6 banners from the server, x100
		assertTrue(pager.getWidth() > 0);
		assertEquals(600 * pager.getWidth(), pager.getScrollX()); // the first banner is in view
		// Five seconds of idle time moves the pager on by exactly one page, from 600 to 601.
		idleFor(5000);
		assertEquals(601, pager.getCurrentItem());
		// a touch pauses the loop; release resumes it after 3 s
		View b = shown(pager);
		// The obtain arguments are downTime, eventTime, action, x, y and metaState, so this is a
		// press at (1, 1).
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Six seconds is longer than one advance step, so an unchanged 601 shows the loop is
		// paused while the touch is held.
		idleFor(6000);
		assertEquals(601, pager.getCurrentItem());
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// 3100 ms gives a 100 ms margin over the resume delay before the next page is checked.
		idleFor(3100);
		assertEquals(602, pager.getCurrentItem());

		// Item 600 is the first banner (600 mod 6 is 0), which opens BannerDetailsActivity; that
		// activity is then built from the same intent so its web view can be checked.
		Intent next = tap(main, pager, 600);
		assertEquals(BannerDetailsActivity.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(BannerDetailsActivity.class, next).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_banner_details);
		assertEquals("http://127.0.0.1/pages/promo.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void eachBannerTypeOpensItsScreenWithItsKey() {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = banners(main);
		// Each row holds the simple class name, the extra key and its expected value, and row k is
		// the banner at item 601 + k, from the second banner to the sixth. The keys are compared
		// exactly as the app sends them.
		String[][] want = { { "BooksDetailsActivity", "book_id", "9787000000011" },
				{ "GoodsDetailsActivity", "details_id", "1" }, { "HDDetailsActivity", "hd_details_id", "A001" },
				{ "CourseDetailsActivity", "course.detals", "C001" }, { "IntegralDetailsActivity", "jifen.details", "1" } };
		for (int k = 0; k < want.length; k++) {
			Intent next = tap(main, pager, 601 + k);
			// Matches by simple name after a dot, because these activity classes are not imported
			// here.
			assertTrue(next.getComponent().getClassName().endsWith("." + want[k][0]));
			assertEquals(want[k][2], next.getStringExtra(want[k][1]));
		}
	}

	@Test
	public void signInAddsPointsOncePerDay() {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before login the sign-in button only starts LoginActivity.
		main.findViewById(R.id.iv_user_sign).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		// Points are read straight from the server, so the check does not depend on what the
		// screen shows.
		String before = points();
		main.findViewById(R.id.iv_user_sign).performClick();
		final Dialog d = ShadowDialog.getLatestDialog();
		// Clicking tv_report_data in the dialog sends the sign-in, and the dialog closing marks
		// that the reply was handled.
		d.findViewById(R.id.tv_report_data).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !d.isShowing();
			}
		});
		assertEquals("签到成功，获得5积分", toast());
		assertEquals(Integer.parseInt(before) + 5, Integer.parseInt(points()));
		// second time the same day: the server refuses, the dialog stays open
		main.findViewById(R.id.iv_user_sign).performClick();
		final Dialog d2 = ShadowDialog.getLatestDialog();
		d2.findViewById(R.id.tv_report_data).performClick();
		// On the second try the dialog stays open, so the wait is for the refusal toast instead.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "今天已经签到!".equals(toast());
			}
		});
		assertTrue(d2.isShowing());
		assertEquals(Integer.parseInt(before) + 5, Integer.parseInt(points()));
	}

	static String points() {
		String r = get("http://127.0.0.1:8089/qj-web-rfid/mobile/member/memberZxjfcx?memberNo=1000001");
		// The greedy leading .* makes the pattern use the last "jifen" in the body, and the whole
		// body is replaced by its digits, with or without quotes, for example {"jifen":"120"}
		// gives "120". If there is no match the body comes back unchanged and parseInt throws.
		return r.replaceAll(".*\"jifen\":\"?(\\d+).*", "$1");
	}

	@Test
	public void memberCardShowsQrOfThePhone() throws Exception {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before login the card button also starts LoginActivity.
		main.findViewById(R.id.iv_dian_zi_ka).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		main.findViewById(R.id.iv_dian_zi_ka).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("卡号：13800138000", ((TextView) d.findViewById(R.id.tv_number)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_dian_zi_ka)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		// getPixels fills the array row by row with a stride of w, which is the ARGB layout
		// RGBLuminanceSource takes.
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// Decoding the image with ZXing proves that the QR code holds the phone number, not just
		// that some image was set.
		assertEquals("13800138000", new MultiFormatReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
	}
}
