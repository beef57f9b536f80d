/*
 * Checks that opening a notification whose JSON extra holds a web url starts the push page, and
 * that the page loads that url only when it is a web address. opened sends the notification-opened
 * broadcast and idles the looper so the receiver can run. It then returns the next recorded
 * activity start, or null when none was made. Robolectric only records that start, so each test
 * builds MyPushActivity from the returned intent itself.
 */
package com.drarivel.books.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.drarivel.books.R;
import com.drarivel.books.TestSupport;
import com.drarivel.books.ui.activity.MyPushActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33: an opened notification with a url extra opens the push page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static Intent opened(Application app, String extra) {
		// Setting the package keeps the broadcast to the app's own receivers, as the push
		// library's broadcast would be.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		TestSupport.idleFor(100);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationShowsPushPage() {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent i = opened(app, "{\"url\":\"http://127.0.0.1/pages/promo.html\"}");
		assertEquals(MyPushActivity.class.getName(), i.getComponent().getClassName());
		// A start made from outside an Activity needs FLAG_ACTIVITY_NEW_TASK, so the receiver's
		// intent must carry it.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		MyPushActivity p = Robolectric.buildActivity(MyPushActivity.class, i).setup().get();
		WebView web = (WebView) p.findViewById(R.id.push_webview);
		assertEquals("http://127.0.0.1/pages/promo.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void notificationWithoutWebUrlOpensNothing() {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// An extra with no url starts nothing at all, so opened returns null.
		assertNull(opened(app, "{\"title\":\"新书\"}"));
		// A file: url still starts the page, but the WebView must load nothing, so only web urls
		// reach it.
		Intent i = opened(app, "{\"url\":\"file:///sdcard/x.html\"}");
		MyPushActivity p = Robolectric.buildActivity(MyPushActivity.class, i).setup().get();
		assertNull(shadowOf((WebView) p.findViewById(R.id.push_webview)).getLastLoadedUrl());
	}
}
