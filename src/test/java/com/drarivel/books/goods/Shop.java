package com.drarivel.books.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.HomeMenuActivity;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Small helpers for the activities, goods, points goods and dining tests. */
final class Shop {
	private Shop() {
	}

	/** Opens the service menu, taps one of its buttons and starts the screen it opens. */
	static <T extends Activity> T fromMenu(int button, Class<T> cls) {
		// A fresh menu on each call, so getNextStartedActivity sees only this click's intent.
		HomeMenuActivity menu = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		return start(cls, shadowOf(menu).getNextStartedActivity());
	}

	/** Starts the screen an intent names, checking it is the expected one. */
	static <T extends Activity> T start(Class<T> cls, Intent i) {
		// Fails early when a tap opened a screen other than the one the test expects.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps row i and returns the intent its screen started. */
	static Intent tap(Activity a, AdapterView<?> v, int i) {
		// The row's own view is built and passed, since a click handler may read it. Position and
		// id are both i.
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clears toasts, runs the action and waits for the toast it should show. */
	static void toast(String expected, Runnable action) {
		// Cleared first, so an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		TestSupport.waitToast(expected);
	}

	/** Opens a screen while its server table fails: it says so and closes its dialog; then the table is back. */
	static <T extends Activity> T failedStart(int button, Class<T> cls, String table) {
		// The removed rows are kept and put back after the failure has been seen, so later
		// requests in the test succeed.
		JsonElement rows = StubServer.start().data().remove(table);
		T a = fromMenu(button, cls);
		TestSupport.waitToast("请求错误");
		// A failed request must not leave its progress dialog up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StubServer.start().data().add(table, rows);
		return a;
	}
}
