/*
 * Drives start-up under Robolectric. On a first start the splash hands off to the guide, the
 * guide's start button opens the main screen, and a second splash start goes straight to main.
 * Each screen is drawn to a PNG under target/screenshots and its visible texts are printed.
 * TestSupport.server must run first, because it starts the server and clears process-wide caches
 * that tests share.
 */
package com.drarivel.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarivel.books.ui.GuideActivity;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launcher -> splash -> guide (first start) -> main, as a phone would run it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

	@Test
	public void launcherReachesGuideThenMain() throws Exception {
		TestSupport.server();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shot(splash, "1-splash");
		// Advances the looper in 400 ms steps until the splash starts its next screen.
		Intent next = TestSupport.nextStarted(splash, 4000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		shot(guide, "2-guide");
		guide.findViewById(R.id.btn_start).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.idleFor(500);
		shot(main, "3-main");
		assertTrue(TestSupport.texts(main.getWindow().getDecorView()).length() > 0);

		// a second start goes straight to the main screen
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The guide was already passed above in this test, so this start is expected to skip it.
		next = TestSupport.nextStarted(splash, 4000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// Each side is at least 1, because a bitmap can't be created with a zero dimension, as
		// happens before layout.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + ": " + TestSupport.texts(root));
	}
}
