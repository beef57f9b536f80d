/*
 * Checks the Wi-Fi feature on the my tab and in WifiActivity. The button turns Wi-Fi on, shows a
 * progress dialog, fetches the portal URL from the stub server and loads it in the tab's WebView.
 * A URL passed as the wifiUrl extra is loaded without the title bar. A screen destroyed while its
 * portal request is still pending must still end with its dialog closed.
 */
package com.drarivel.books.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.WifiActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J39: the Wi-Fi button loads the portal URL from the server; a scanned URL is loaded directly. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	@Test
	public void wifiButtonLoadsPortalAndScannedUrlLoads() {
		TestSupport.server();
		TestSupport.login();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off, so the later isWifiEnabled check shows that the button switched it on.
		wifi.setWifiEnabled(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		main.findViewById(R.id.iv_open_wifi).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		final WebView web = (WebView) main.findViewById(R.id.wifi_webview);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll also runs the main looper for 200 ms, so tasks posted to it, such as
				// the page load and the dialog dismissal, get to run.
				TestSupport.idleFor(200);
				return shadowOf(web).getLastLoadedUrl() != null && !progress.isShowing();
			}
		});
		assertTrue(wifi.isWifiEnabled());
		assertEquals("http://127.0.0.1/pages/wifi.html", shadowOf(web).getLastLoadedUrl());
		// The portal page is fetched directly to confirm that the URL serves the Wi-Fi page's
		// content.
		assertTrue(TestSupport.get(shadowOf(web).getLastLoadedUrl()).contains("书店免费Wi-Fi"));

		Intent scanned = new Intent(main, WifiActivity.class).putExtra("wifiUrl", "http://127.0.0.1/pages/promo.html");
		WifiActivity w = Robolectric.buildActivity(WifiActivity.class, scanned).setup().get();
		assertEquals(View.GONE, w.findViewById(R.id.rela_title).getVisibility());
		WebView page = (WebView) w.findViewById(R.id.wifi_webview);
		// Idling 4500 ms lets the screen's delayed steps run before the loaded URL and the dialog
		// state are checked.
		TestSupport.idleFor(4500);
		assertEquals("http://127.0.0.1/pages/promo.html", shadowOf(page).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the screen closed before the portal URL came (the server answers once the lock is let go)
		synchronized (StubServer.start()) {
			// The screen is both built and destroyed while the lock is held, so the reply can only
			// reach a destroyed screen; the poll below requires its dialog to end up closed
			// anyway.
			Robolectric.buildActivity(WifiActivity.class).setup().destroy();
		}
		final Dialog waiting = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !waiting.isShowing();
			}
		});
	}
}
