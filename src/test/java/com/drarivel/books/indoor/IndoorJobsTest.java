/*
 * Robolectric tests for RangingActivity, the indoor map screen, reached from each caller: the food
 * details location button, the menu locker button, the park scan, the dev launcher, and with no
 * network. The screen is opened through Indoor.open, using the intent each caller started. The
 * tests check the URL the web view loaded, fetch that URL from the test server, and read the audio
 * manager's mute, speaker and mode. The last tests call the JavaScript bridges through Indoor.js
 * and jsFromPage to check speech, audio settings, the market download dialog, back handling and
 * the quit dialog.
 */
package com.drarivel.books.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.cache.ServerConfig;
import com.drarivel.books.ui.TestGprsActivity;
import com.drarivel.books.ui.activity.EatDetailsActivity;
import com.drarivel.books.ui.activity.HomeMenuActivity;
import com.drarivel.books.util.PreferenceStore;
import com.google.zxing.BarcodeFormat;
import com.libs.zxing.CaptureActivity;
import com.solbetia.indoorlibrary.RangingActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** J40 indoor map: each way in, the page URL and server page, and the JS bridges the page calls. */
@RunWith(RobolectricTestRunner.class)
public class IndoorJobsTest {

	@Test
	public void locationButtonOpensFunctionOneMapAndInnerMap() throws Exception {
		TestSupport.server();
		// The reminder setting is saved before any screen is built.
		new PreferenceStore(RuntimeEnvironment.getApplication()).saveBoolean("is_receive_massage", false);
		final EatDetailsActivity d = Robolectric.buildActivity(EatDetailsActivity.class,
				new Intent().putExtra("detailsID", 1)).setup().get();
		// The location button is tapped only after the name shows, meaning the details have
		// loaded; the detailId 1301 in the URL comes from that loaded data, not from detailsID 1.
		TestSupport.waitFor(() -> "书香咖啡".equals(((TextView) d.findViewById(R.id.eat_details_name)).getText().toString()));
		d.findViewById(R.id.eat_details_gprs).performClick();
		RangingActivity a = Indoor.open(shadowOf(d).getNextStartedActivity());
		assertEquals("应用程序准备就绪\n", ((EditText) a.findViewById(R.id.rangingText)).getText().toString());

		String url = Indoor.url(a);
		// The URL must end with exactly 13 digits after the detailId parameter.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1/intest/showui\\.php\\?detailId=1301&\\d{13}"));
		String page = TestSupport.get(url);
		assertTrue(page.contains("<h3 id=fn>showui</h3>") && page.contains("detailId=1301"));
		// reminders are off, so the map is muted; setSpeaker is on
		assertTrue(Indoor.audio(a).isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(Indoor.audio(a).isSpeakerphoneOn());

		// btnGetSVG switches the map to the inner page under ServerConfig.HOST, whose URL has no
		// trailing digits.
		a.findViewById(R.id.btnGetSVG).performClick();
		assertEquals(ServerConfig.HOST + "/inner/intest/showui.php?fid=105&uid=10000002", Indoor.url(a));
		assertTrue(TestSupport.get(Indoor.url(a)).contains("<h3 id=fn>inner</h3>"));
	}

	@Test
	public void lockerButtonOpensFunctionTwoWithStoredCode() {
		TestSupport.server();
		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		// A locker start time and the stored code B7 are saved first; the code then shows up as
		// the map's uid.
		store.saveLong("jicun_begin_time", System.currentTimeMillis());
		store.saveString("jicun_info", "B7");
		HomeMenuActivity menu = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
		menu.findViewById(R.id.iv_ji_cun).performClick();
		RangingActivity a = Indoor.open(shadowOf(menu).getNextStartedActivity());

		String url = Indoor.url(a);
		// fromWeb=null appears literally here, followed at once by the digits.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1/intest/monitor\\.php\\?uid=B7&fromWeb=null\\d{13}"));
		String page = TestSupport.get(url);
		assertTrue(page.contains("<h3 id=fn>monitor</h3>") && page.contains("uid=B7"));
		// reminders are on (unset), so the map is not muted
		assertFalse(Indoor.audio(a).isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void parkButtonScansTheParkCodeAndNavigatesToIt() throws Exception {
		TestSupport.server();
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		// Drains the for-result intents the screen started while opening, so the next one read is
		// the scanner's.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		a.findViewById(R.id.btnCodeScanner).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		TestSupport.frame("P-B2-017", BarcodeFormat.QR_CODE);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// Gives the capture a calling activity, as startActivityForResult would, so it returns its
		// result.
		shadowOf(capture).setCallingActivity(a.getComponentName());
		try {
			capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
			TestSupport.waitFor(() -> capture.isFinishing());
		} finally {
			// Cleared in finally so a failed wait does not leave the frame set for other tests.
			System.clearProperty("zxing.frame");
		}
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The result is delivered by hand, and the 10 ms idle lets onActivityResult's work run.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		TestSupport.idleFor(10);
		// The code is saved under ParkLocation and passed to the page as a javascript: navigation
		// call.
		assertEquals("P-B2-017", a.getSharedPreferences("ParkLoc", 0).getString("ParkLocation", null));
		assertEquals("javascript:setNaviToParkAuto(\"P-B2-017\")", Indoor.url(a));
		// a code with quote marks reaches the page as one string
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", "B2 \"东\""));
		TestSupport.idleFor(10);
		// The quote marks inside B2 "东" reach the page escaped with backslashes, so the call gets
		// one JS string.
		assertEquals("javascript:setNaviToParkAuto(\"B2 \\\"东\\\"\")", Indoor.url(a));
	}

	@Test
	public void devLauncherShowsTheAppJumpResult() throws Exception {
		TestSupport.server();
		TestGprsActivity t = Robolectric.buildActivity(TestGprsActivity.class).setup().get();
		((EditText) t.findViewById(R.id.editText_detailid)).setText("1203");
		((EditText) t.findViewById(R.id.editText_fromweb)).setText("src=dev&");
		t.findViewById(R.id.call_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(t).getNextStartedActivityForResult();
		// Request code 100 is the code the map's result is returned under, checked again after
		// getAppJump.
		assertEquals(100, started.requestCode);
		RangingActivity a = Indoor.open(started.intent);
		assertTrue(Indoor.url(a).matches("http://127\\.0\\.0\\.1/intest/showui\\.php\\?detailId=1203&src=dev&\\d{13}"));
		// no mute or speaker extras from this caller
		assertFalse(Indoor.audio(a).isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(Indoor.audio(a).isSpeakerphoneOn());

		// getAppJump finishes the map with result code 100 and the URL, and the launcher shows
		// that URL once receiveResult delivers it.
		Indoor.js(a, "WebJS", "getAppJump", "http://127.0.0.1/pages/help.html");
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		shadowOf(t).receiveResult(started.intent, 100, shadowOf(a).getResultIntent());
		assertEquals("http://127.0.0.1/pages/help.html", ((TextView) t.findViewById(R.id.tv_toweb)).getText().toString());
	}

	@Test
	public void offlineShowsTheErrorPageFromAssets() throws Exception {
		TestSupport.server();
		// With no active network, the map loads the error page bundled in assets.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		assertEquals("file:///android_asset/connect_error.html", Indoor.url(a));
		// The asset's own text is read to show that the page exists and reports the connection
		// failure.
		assertTrue(new String(a.getAssets().open("connect_error.html").readAllBytes(), "UTF-8").contains("网络连接失败"));
	}

	@Test
	public void pageBridgesSpeakSetAudioAndDownloadMarket() throws Exception {
		TestSupport.server();
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301")
				.putExtra("setMute", true).putExtra("setSpeaker", true));
		assertTrue(Indoor.audio(a).isStreamMute(AudioManager.STREAM_MUSIC));
		// the TTS data check passes: speech is set up in Chinese
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
		// The first for-result intent after opening the map is the TTS data check.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		// Idling lets the TextToSpeech set-up run before its instance is read.
		TestSupport.idleFor(100);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		// A path of two points given as JSON makes the map speak the start of navigation.
		Indoor.js(a, "JSLocSvr", "getPathPos", "[{\"pos\":\"10 20\",\"type\":\"1\"},{\"pos\":\"30 40\",\"type\":\"2\"}]");
		assertEquals("导航开始", tts.getLastSpokenText());
		Indoor.js(a, "JSSpeak", "speakNavi", "前方右转");
		assertEquals("前方右转", tts.getLastSpokenText());
		// speakNavi speaks through both the JSSpeak and the WebJS bridge.
		Indoor.js(a, "WebJS", "speakNavi", "到达目的地");
		assertEquals("到达目的地", tts.getLastSpokenText());

		Indoor.js(a, "WebJS", "setMute", 0);
		assertFalse(Indoor.audio(a).isStreamMute(AudioManager.STREAM_MUSIC));
		// The method name setSpearker is the one the bridge exposes; 0 turns the speaker off and
		// leaves the mode at MODE_IN_CALL.
		Indoor.js(a, "WebJS", "setSpearker", 0);
		assertFalse(Indoor.audio(a).isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_CALL, Indoor.audio(a).getMode());

		// the market app is not installed: offer, then download through DownloadManager
		Indoor.jsFromPage(a, "WebJS", "openpifa");
		// openpifa runs on a page thread, and the dialog it posts shows once jsFromPage idles.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有发现市场应用程序，需要重新下载", shadowOf(offer).getMessage().toString());
		Indoor.click(offer, DialogInterface.BUTTON_POSITIVE);
		DownloadManager dm = a.getSystemService(DownloadManager.class);
		// The positive button queues one download request, read at index 0.
		DownloadManager.Request r = shadowOf(dm).getRequest(0);
		String apk = shadowOf(r).getUri().toString();
		assertEquals(ServerConfig.HOST + "/intest/app/market.apk", apk);
		// The server serves the file at the requested URL.
		assertTrue(TestSupport.get(apk).startsWith("APK placeholder"));
	}

	@Test
	public void backAsksThePageAndQuitConfirms() throws Exception {
		TestSupport.server();
		RangingActivity a = Indoor.open(new Intent().putExtra("function", 1).putExtra("id", "1301"));
		// The back key is handed to the page as setReturn instead of closing the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idleFor(10);
		assertEquals("javascript:setReturn()", Indoor.url(a));
		assertFalse(a.isFinishing());
		// other keys, such as volume, are left to the system
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// getQuit is exposed on both JSQuit and WebJS. The negative button keeps the map open, and
		// the positive button finishes it.
		Indoor.jsFromPage(a, "JSQuit", "getQuit");
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(quit).getMessage().toString());
		Indoor.click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		Indoor.jsFromPage(a, "WebJS", "getQuit");
		quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		Indoor.click(quit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
