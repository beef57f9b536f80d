/*
 * Drives the indoor map screen's update flow from the version check to the install intent. The
 * page's UpdateVersion command, or an UpdateManager.checkUpdate call, asks the StubServer for its
 * version. When that version is newer, an offer dialog appears, and its positive button starts a
 * download shown in a ProgressDialog. A finished download ends by starting a package-install
 * intent. map() opens the screen and drains what it started on opening, and download() serves the
 * failure and chunked-transfer cases.
 */
package com.drarivel.books.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.drarivel.books.TestSupport;
import com.drarivel.books.cache.ServerConfig;
import com.sun.net.httpserver.HttpServer;
import com.solbetia.indoorlibrary.RangingActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.update.UpdateInfo;
import app.update.UpdateManager;
import stubserver.StubServer;

/** J2, app.update: the indoor map page's update command checks the server's version and downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** The map screen, with what it started on opening set aside. */
	static RangingActivity map() {
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		// Drains every activity the screen started while opening, so the next started activity any
		// test reads is the one the update starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		return a;
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		TestSupport.server();
		// Setting versionCode to 2 in the served config makes the server's version newer;
		// equalVersionSaysUpToDate leaves it as served and gets the up-to-date toast instead.
		StubServer.start().data().getAsJsonObject("cfg").getAsJsonObject("version").addProperty("versionCode", 2);
		final RangingActivity host = map();
		Indoor.js(host, "WebJS", "UpdateVersion");
		// The offer does not appear at once, so the test polls until an alert dialog exists.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题，提升使用体验。", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the click's posted work show the progress dialog before it is fetched
		// as the latest dialog.
		TestSupport.idleFor(10);
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件版本更新", shadowOf(progress).getTitle().toString());
		// The end of the download is detected by the install intent being started; peek leaves it
		// queued for the getNextStartedActivity below.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(host).peekNextStartedActivity() != null;
			}
		});
		assertEquals(100, progress.getProgress());
		assertTrue(!progress.isShowing());
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file, found through the path in the intent's data, must hold exactly the
		// body the server sent.
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
		assertEquals("APK placeholder 1.0 /app-release.apk", apk);
	}

	/** Checks for an update (newer on the server), with the package taken from apkUrl, and taps 下载; returns the progress. */
	static ProgressDialog download(RangingActivity host, String apkUrl) {
		// As in newerVersionIsOfferedAndDownloaded, versionCode 2 is what makes the offer appear.
		StubServer.start().data().getAsJsonObject("cfg").getAsJsonObject("version").addProperty("versionCode", 2);
		// The private updateInfo field is reached by reflection so its apkUrl can point at any
		// address before checkUpdate runs.
		UpdateManager m = new UpdateManager(host);
		((UpdateInfo) ReflectionHelpers.getField(m, "updateInfo")).setApkUrl(apkUrl);
		m.checkUpdate(20);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog returned is the latest one after a short idle, which the callers treat as the
		// download's progress.
		TestSupport.idleFor(10);
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void failedDownloadClosesTheProgressAndSaysSo() {
		TestSupport.server();
		ShadowToast.reset();
		// nothing at that address: HTTP 404
		ProgressDialog progress = download(map(), ServerConfig.HOST + "/app-release");
		TestSupport.waitToast("下载失败");
		// The failure is reported by a toast, and the progress dialog must be dismissed along with
		// it.
		assertFalse(progress.isShowing());
	}

	@Test
	public void packageSentWithoutLengthIsReadToItsEnd() throws Exception {
		TestSupport.server();
		final byte[] apk = new byte[5000];
		Arrays.fill(apk, (byte) 'A');
		// a server that sends the package in chunks, with no Content-Length
		HttpServer chunked = HttpServer.create(new InetSocketAddress(0), 0);
		chunked.createContext("/", x -> {
			// A response length of 0 makes the JDK HttpServer use chunked encoding, so the client
			// gets no Content-Length and must read until the stream ends.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(apk);
			x.close();
		});
		chunked.start();
		final RangingActivity host = map();
		try {
			// The package comes from the second server's port, which the system chose because it
			// was bound to port 0.
			download(host, ServerConfig.HOST + ":" + chunked.getAddress().getPort() + "/app-release.apk");
			TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		} finally {
			// Stopping the server in finally frees its port even when the wait times out.
			chunked.stop(0);
		}
		// All 5000 bytes reaching the file shows the download read to the end of the stream
		// instead of relying on a length.
		assertEquals(5000, new File(shadowOf(host).getNextStartedActivity().getData().getPath()).length());
	}

	@Test
	public void equalVersionSaysUpToDate() throws Exception {
		TestSupport.server();
		RangingActivity host = map();
		ShadowToast.reset();
		Indoor.js(host, "WebJS", "UpdateVersion");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.toast() != null;
			}
		});
		// With the served versionCode untouched, the check answers with the up-to-date toast, and
		// no offer dialog is ever built.
		assertEquals("已经是最新版本！", TestSupport.toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
