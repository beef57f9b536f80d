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
import org.robolectric.util.ReflectionHelpers;

/** Helpers for the indoor map tests: open the map screen, read its page, call its JS bridges. */
final class Indoor {
	private Indoor() {
	}

	/** Opens RangingActivity with the intent a caller built (TTS state starts fresh, as in a new process). */
	static RangingActivity open(Intent intent) {
		ReflectionHelpers.setStaticField(RangingActivity.class, "tts", null);
		return Robolectric.buildActivity(RangingActivity.class, intent).setup().get();
	}

	/** The last URL the map web view loaded. */
	static String url(RangingActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Calls a method of a bridge registered on the web view, as the page's JavaScript does. */
	static Object js(RangingActivity a, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError(name + "." + method + " not bound");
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
