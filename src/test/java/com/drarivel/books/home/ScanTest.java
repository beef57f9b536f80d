/*
 * Tests of the scan flow, where scan() sets a picture of the code through TestSupport.frame and
 * opens the scanner from HomeMenuActivity's button. It then calls CaptureActivity.surfaceCreated
 * by hand, waits for the capture to finish, and returns the intent the capture started. A book
 * barcode leads to the book details and is also stored as jicun_info. A link leads to
 * WifiActivity, and a short code leads to RangingActivity without being stored.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;

import com.drarivel.books.R;
import com.drarivel.books.ui.activity.HomeMenuActivity;
import com.drarivel.books.ui.activity.SearchBooksDetailsActivity;
import com.drarivel.books.ui.activity.WifiActivity;
import com.drarivel.books.util.PreferenceStore;
import com.google.zxing.BarcodeFormat;
import com.libs.zxing.CaptureActivity;
import com.solbetia.indoorlibrary.RangingActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scan (J14): the camera stand-in sees a picture; the decoded code leads where it says. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** Puts a picture of the code before the camera, opens the scanner from the menu, returns where it leads. */
	static Intent scan(String text, BarcodeFormat format) throws Exception {
		// The frame has to be set before surfaceCreated, because that is where the capture starts
		// decoding.
		frame(text, format);
		Activity menu = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
		menu.findViewById(R.id.iv_sao_miao).performClick();
		final CaptureActivity capture = Robolectric
				.buildActivity(CaptureActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Calling surfaceCreated directly with the preview view's holder starts the capture path
		// that decodes the frame.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The capture finishes once it has decoded a code and started the next screen.
				return capture.isFinishing();
			}
		});
		// Clears the frame property so that later scans in the same test do not see this code.
		System.clearProperty("zxing.frame");
		return shadowOf(capture).getNextStartedActivity();
	}

	@Test
	public void bookBarcodeOpensItsDetails() throws Exception {
		server();
		// CODE_128 is a one-dimensional barcode, so this also covers formats other than QR.
		Intent next = scan("9787000000035", BarcodeFormat.CODE_128);
		assertEquals(SearchBooksDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9787000000035", next.getStringExtra("book_id"));
		Activity details = Robolectric.buildActivity(SearchBooksDetailsActivity.class, next).setup().get();
		assertEquals("三国演义|作者：罗贯中|价格：39.50|出版：人民文学出版社|书架位置：二楼2105货架|",
				BooksTest.bookRow(details));
		// kept as the locker code as well
		assertEquals("9787000000035", new PreferenceStore(details).getString("jicun_info", ""));
	}

	@Test
	public void linkGoesToWifiAndShortCodeToTheIndoorMap() throws Exception {
		server();
		Intent next = scan("http://127.0.0.1/pages/wifi.html", BarcodeFormat.QR_CODE);
		assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1/pages/wifi.html", next.getStringExtra("wifiUrl"));
		next = scan("A1", BarcodeFormat.QR_CODE);
		assertEquals(RangingActivity.class.getName(), next.getComponent().getClassName());
		// The map gets function 2 and the scanned text as its id.
		assertEquals(2, next.getIntExtra("function", 0));
		assertEquals("A1", next.getStringExtra("id"));
		assertFalse(next.getBooleanExtra("setMute", true)); // reminders on (unset): not muted
		// Neither the link nor the short code is saved as jicun_info; only the book barcode was.
		assertEquals("", new PreferenceStore(RuntimeEnvironment.getApplication()).getString("jicun_info", ""));
	}
}
