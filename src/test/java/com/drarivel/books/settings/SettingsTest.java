/*
 * Drives the settings screen and the screens it links to against the stub server with a logged-in
 * member. It covers cache size and cleaning, the password dialog, feedback submission, the help
 * page, the version label and the stored push switch. setUp starts the server and logs in before
 * each test. started clicks a view and returns the next recorded activity start, and target
 * reduces that intent to its class name for comparison; ShareTest reuses started.
 */
package com.drarivel.books.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.AboutXinHua;
import com.drarivel.books.ui.activity.FeedbackActivity;
import com.drarivel.books.ui.activity.FixLoginPwdActivity;
import com.drarivel.books.ui.activity.FixPayPwdActivity;
import com.drarivel.books.ui.activity.HelpActivity;
import com.drarivel.books.ui.activity.MySettingActivity;
import com.drarivel.books.util.PreferenceStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J34 settings, J35 feedback, J36 help, J37 about, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.login();
	}

	static Intent started(Activity a, int clickId) {
		a.findViewById(clickId).performClick();
		// getNextStartedActivity takes the start off Robolectric's queue, so a second call after
		// one click gives null.
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void settingsFromMyTabCleansCacheAndLinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		Intent open = started(main, R.id.rela_user_setting);
		assertEquals(MySettingActivity.class.getName(), target(open));

		// 2048 bytes in the external cache dir is the size the settings screen reports: 2048 /
		// 1024 = 2, shown with two decimals as 2.00KB.
		File cached = new File(main.getExternalCacheDir(), "img.cache");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		// The screen is built only after the file is written, so the size it reads during setup
		// includes the file.
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class, open).setup().get();
		TextView size = (TextView) s.findViewById(R.id.clean_size);
		assertEquals("2.00KB", size.getText().toString());
		s.findViewById(R.id.clean_cache).performClick();
		assertFalse(cached.exists());
		// The file is gone right after the click, but the completion text is set later; idling
		// 4500 ms lets that delayed update run before it is checked.
		TestSupport.idleFor(4500);
		assertEquals("清理完成", ((TextView) s.findViewById(R.id.clean_complete)).getText().toString());

		s.findViewById(R.id.modification_passward).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rela_fix_login_password).performClick();
		assertEquals(FixLoginPwdActivity.class.getName(), target(shadowOf(s).getNextStartedActivity()));
		// The dialog is shown again before the second choice, and getLatestDialog then gives that
		// newest dialog.
		s.findViewById(R.id.modification_passward).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rela_fix_pay_password).performClick();
		assertEquals(FixPayPwdActivity.class.getName(), target(shadowOf(s).getNextStartedActivity()));

		assertEquals(FeedbackActivity.class.getName(), target(started(s, R.id.opinion)));
		assertEquals(HelpActivity.class.getName(), target(started(s, R.id.tv_setting_help)));
		assertEquals(AboutXinHua.class.getName(), target(started(s, R.id.about_app)));
	}

	@Test
	public void feedbackIsKeptByServer() {
		final FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) f.findViewById(R.id.edit_feedback)).setText("希望增加电子书");
		// The counter shows typed characters out of 60; the text has 7 characters, hence 7/60.
		assertEquals("7/60", ((TextView) f.findViewById(R.id.tv_feedback_number)).getText().toString());
		f.findViewById(R.id.btn_feedback).performClick();
		// The thanks toast comes only after the server answers, so the test polls with waitFor
		// instead of asserting at once.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "感谢您的反馈".equals(TestSupport.toast());
			}
		});
		// The server's stored data is read back to prove the submission arrived: exactly one row,
		// holding the member number, the typed text under jianyi and the phone number.
		JsonArray kept = StubServer.start().data().getAsJsonArray("feedback");
		assertEquals(1, kept.size());
		JsonObject row = kept.get(0).getAsJsonObject();
		assertEquals("1000001", row.get("member").getAsString());
		assertEquals("希望增加电子书", row.get("jianyi").getAsString());
		assertEquals("13800138000", row.get("tel").getAsString());
	}

	@Test
	public void helpShowsServerPage() {
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final WebView web = (WebView) h.findViewById(R.id.help_web);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The help page is handed to the WebView as HTML data with a base URL, not as a
				// URL load, so the poll watches getLastLoadDataWithBaseURL.
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("使用帮助"));
	}

	@Test
	public void aboutShowsVersionName() {
		AboutXinHua a = Robolectric.buildActivity(AboutXinHua.class).setup().get();
		assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void pushSwitchIsStored() {
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		PreferenceStore prefs = new PreferenceStore(s);
		assertEquals(View.VISIBLE, s.findViewById(R.id.push_message_open).getVisibility());
		// Clicking the visible open control must store false under is_receive_massage.
		s.findViewById(R.id.push_message_open).performClick();
		// Each read passes the default opposite to the expected value (true here, false below), so
		// a pass proves the value was really written.
		assertFalse(prefs.getBoolean("is_receive_massage", true));
		// A new screen reads the stored false, so the open control now starts hidden and the close
		// control switches it back on.
		s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.push_message_open).getVisibility());
		s.findViewById(R.id.push_message_close).performClick();
		assertTrue(prefs.getBoolean("is_receive_massage", false));
		assertEquals(View.VISIBLE, s.findViewById(R.id.push_message_open).getVisibility());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.btn_feedback).performClick();
		assertEquals("请输入内容", TestSupport.toast());
		EditText edit = (EditText) f.findViewById(R.id.edit_feedback);
		// Typing and then clearing checks that the refusal depends on the current text, not on
		// whether anything was ever typed.
		edit.setText("x");
		edit.setText("");
		f.findViewById(R.id.btn_feedback).performClick();
		assertEquals("请输入内容", TestSupport.toast());
		// Idling a second gives any stray request time to reach the server before its feedback
		// list is checked to be empty.
		TestSupport.idleFor(1000);
		assertEquals(0, StubServer.start().data().getAsJsonArray("feedback").size());
	}

	@Test
	public void cleaningAnEmptyCacheSaysSo() {
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		// No cache file is written in this test, so cleaning reports that there is no cache
		// instead of a size.
		s.findViewById(R.id.clean_cache).performClick();
		assertEquals("当前没有缓存", TestSupport.toast());
	}
}
