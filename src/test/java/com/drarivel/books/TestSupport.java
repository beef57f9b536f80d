package com.drarivel.books;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.drarivel.books.base.BaseActivity;
import com.drarivel.books.entity.AccountManager;
import com.drarivel.books.factory.FragmentFactory;
import com.lidroid.xutils.http.HttpHandler;
import com.drarivel.books.ui.LoginActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared test helpers: the replacement server, waiting for replies, reading the screen. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts the replacement server (once per JVM) and resets its state to the seed. Also clears the
	 * app's process-wide caches, as a new app process would start them (tests share one JVM).
	 */
	public static void server() {
		StubServer.start();
		// requests of the previous test finish, and their late replies are dropped
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("xutils-http")) {
				try {
					// Waits at most 10 s for each worker thread; a thread still running after that
					// is left as it is.
					t.join(10000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		get("http://127.0.0.1:8083/stub/reset");
		((Map<?, ?>) ReflectionHelpers.getStaticField(FragmentFactory.class, "fragments")).clear();
		BaseActivity.activities.clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(HttpHandler.class, "CACHE")).clear();
		// Nulled and then rebuilt, so the account state is read fresh from the application.
		ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
		AccountManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// A 10 s real-time limit; the looper is idled and the condition is checked every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition and interruptions both fail the test as
			// AssertionError.
			throw new AssertionError(e);
		}
		// Reached only when the time runs out.
		assertTrue("condition not met in time", false);
	}

	/** Lets posted delays (e.g. the splash wait) run out. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (looper and clock) until the activity starts another one, and returns its intent. */
	public static Intent nextStarted(Activity a, long ms) {
		final ShadowActivity sa = shadowOf(a);
		final Intent[] found = new Intent[1];
		long end = System.currentTimeMillis() + 10000;
		while (found[0] == null && System.currentTimeMillis() < end) {
			// Each round advances the looper clock by a tenth of ms. For example, 4000 gives 400
			// ms steps, so about 10 rounds cover the delay.
			idleFor(ms / 10);
			found[0] = sa.getNextStartedActivity();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("nothing started", found[0] != null);
		return found[0];
	}

	/** Logs the demo member in through the login screen, as a user would. */
	public static void login() {
		login("13800138000", "abc123");
		// The toast text goes into the message, so a failed login shows why.
		assertTrue("login failed: " + ShadowToast.getTextOfLatestToast(), AccountManager.hasLogin());
	}

	/** Fills the login screen and taps the button; waits for the server's answer. */
	public static LoginActivity login(String phone, String pwd) {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.name)).setText(phone);
		((EditText) a.findViewById(R.id.pwd)).setText(pwd);
		// Reset so the wait below sees only the toast from this login.
		ShadowToast.reset();
		a.findViewById(R.id.bnt_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Finishing means success; any toast means an answer came, whether good or bad.
				return a.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return a;
	}

	/** Waits for a toast with this text. */
	public static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** Waits until the list or grid holds n rows. */
	public static void waitRows(final AdapterView<?> v, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null adapter counts as not loaded yet.
				return v.getAdapter() != null && v.getAdapter().getCount() == n;
			}
		});
	}

	/** Texts of row i as its adapter draws it. */
	public static String row(AdapterView<?> v, int i) {
		// A null convertView makes the adapter build a fresh row view.
		return texts(v.getAdapter().getView(i, null, v));
	}

	/** Text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All visible texts under a view, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Views that are invisible or gone are skipped, and their children with them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Each text ends with '|', so two views reading "a" and "b" give "a|b|".
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Puts a picture of the code before the camera stand-in (system property zxing.frame). */
	public static void frame(String text, BarcodeFormat format) throws Exception {
		// 400 x 200 is only the requested size, so the actual width and height are read back from
		// the matrix.
		BitMatrix m = new MultiFormatWriter().encode(text, format, 400, 200);
		int w = m.getWidth(), h = m.getHeight();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Walks in row-major order, with i % w as x and i / w as y; set bits become black and the
		// rest white.
		for (int i = 0; i < w * h; i++) {
			img.setRGB(i % w, i / w, m.get(i % w, i / w) ? 0 : 0xFFFFFF);
		}
		File f = File.createTempFile("frame", ".png");
		// The file is removed when the JVM exits.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		System.setProperty("zxing.frame", f.getPath());
	}

	/** A plain GET to the replacement server (outside the app), body as text. */
	public static String get(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = c.getInputStream()) {
				// The whole body is decoded as UTF-8.
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
