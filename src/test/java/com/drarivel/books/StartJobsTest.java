/*
 * Checks two start-up flows against the server's seeded state. The first test runs the splash
 * screen four times. At the current version it moves on silently and leaves the region database in
 * files. With versionCode forced to 0 an update dialog appears, and its later, no-storage and
 * download paths are each checked. The second test walks the main tabs: the schedule tab opens
 * login for result and falls back to the course tab when login is cancelled, then works after a
 * real login. The menu opens, and back must be pressed twice to finish.
 */
package com.drarivel.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarivel.books.ui.GuideActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.SplashActivity;
import com.drarivel.books.ui.activity.HomeMenuActivity;
import com.drarivel.books.ui.LoginActivity;
import com.drarivel.books.widget.NoScrollViewPager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Splash update offer, main tabs with the schedule tab's login gate, menu and back twice. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void updateOfferedOnlyForNewerVersion() throws Exception {
		TestSupport.server();
		// same version as the server's record: no dialog, the splash moves on
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.nextStarted(splash, 4000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// FindPlaceActivity opens this file read-only, so it must exist with content once the
		// splash has run.
		assertTrue(new File(splash.getFilesDir(), "place_v5.db").length() > 0);

		// an older app: the dialog; "later" moves on once only
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Setting the installed versionCode below the server's record makes the splash offer an
		// update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).versionCode = 0;
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final AlertDialog dialog = waitDialog();
		assertEquals("最新版本:1.0", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(splash, 4000).getComponent().getClassName());
		// Runs out the remaining delay, so a second, late hand-off would show up as another
		// started activity.
		TestSupport.idleFor(4000);
		assertNull("entered twice", shadowOf(splash).getNextStartedActivity());

		// "update now" with no SD card: told, then the app goes on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Reset so that waitDialog sees only the next splash's dialog, not one from the previous
		// run.
		ShadowAlertDialog.reset();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitToast("下载失败!");
		assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(splash, 4000).getComponent().getClassName());

		// "update now": download with progress, then the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reset again for the same reason before the download run.
		ShadowAlertDialog.reset();
		final SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The installer intent comes only after the download finishes on a worker thread, so the
		// looper is pumped until it appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(second).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(second).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals("下载进度:100%", ((TextView) second.findViewById(R.id.tv_progress)).getText().toString());
	}

	/**
	 * Pumps the main looper until an alert dialog has been shown, then returns the latest one.
	 */
	private static AlertDialog waitDialog() {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tabsLoginGateMenuAndBackTwice() {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.viewpager);
		((RadioButton) main.findViewById(R.id.rb_course)).performClick();
		assertEquals(1, pager.getCurrentItem());

		// the schedule tab asks for a login first, then the course tab comes back
		((RadioButton) main.findViewById(R.id.rb_push)).performClick();
		// Without a login, tapping the schedule tab starts login for result instead of switching
		// pages, so the pager stays on page 1.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, pager.getCurrentItem());
		// Result code 0 is RESULT_CANCELED, as when the user backs out of login.
		shadowOf(main).receiveResult(login, 0, null);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_course)).isChecked());

		// Logs in through the real login screen, so the next schedule tap goes through.
		TestSupport.login();
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		((RadioButton) main.findViewById(R.id.rb_push)).performClick();
		// Once logged in, the schedule tab switches the pager to page 2.
		assertEquals(2, pager.getCurrentItem());

		main.findViewById(R.id.tv_menu).performClick();
		assertEquals(HomeMenuActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onBackPressed();
		// The first back only warns with a toast; the second, right after it, finishes the
		// activity.
		assertEquals("再按一次返回键，退出程序", TestSupport.toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
