package com.drarivel.books.indoor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.solbetia.indoorlibrary.RangingActivity;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Helpers for the indoor map tests: open the map screen, read its page, call its JS bridges. */
final class Indoor {
	private Indoor() {
	}

	/** Opens RangingActivity with the intent a caller built (TTS state starts fresh, as in a new process). */
	static RangingActivity open(Intent intent) {
		return start(intent).get();
	}

	/** As open, with the controller that can take the screen through the rest of its life. */
	static ActivityController<RangingActivity> start(Intent intent) {
		// tts is static, so it outlives a single activity. Clearing it gives each test the state
		// of a fresh process.
		ReflectionHelpers.setStaticField(RangingActivity.class, "tts", null);
		return Robolectric.buildActivity(RangingActivity.class, intent).setup();
	}

	/** The last URL the map web view loaded. */
	static String url(RangingActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Calls a method of a bridge registered on the web view, as the page's JavaScript does. */
	static Object js(RangingActivity a, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			// Matched on name and argument count only. The first such method found is invoked.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// The bridge's class may not be public, and then even its public methods can't be
				// invoked reflectively from here without this.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError(name + "." + method + " not bound");
	}

	/** As js, called from another thread as the page's JavaScript calls, then lets what it posted run. */
	static void jsFromPage(final RangingActivity a, final String name, final String method, final Object... args)
			throws Exception {
		// An array holds the failure because the lambda can only capture effectively final
		// variables.
		final Exception[] failed = new Exception[1];
		Thread page = new Thread(() -> {
			try {
				js(a, name, method, args);
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		page.start();
		// join makes the bridge call finish before anything it posted runs on the main looper.
		page.join();
		if (failed[0] != null) {
			// Rethrown on the test thread so the test fails instead of the failure being lost.
			throw failed[0];
		}
		// Runs what the bridge posted to the main thread.
		TestSupport.idleFor(10);
	}

	/** Taps a dialog button and lets its click message run. */
	static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.idleFor(10);
	}

	static AudioManager audio(RangingActivity a) {
		return (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
	}
}
