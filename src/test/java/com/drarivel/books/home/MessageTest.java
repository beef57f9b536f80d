/*
 * Robolectric tests for message data from the server. The unread badge on the My tab is checked,
 * as is the message list in MessageActivity, including a message whose time is not a number.
 * MarqueeActivity is opened by notice id and its title and body are checked. One test edits the
 * served JSON through StubServer.start().data() before any screen is built, so every request sees
 * the changed message.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.MarqueeActivity;
import com.drarivel.books.ui.activity.MessageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Messages and the unread badge (J32); the marquee notice screen (J42). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void badgeCountsUnreadUntilTheListIsRead() {
		server();
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_group);
		// Checking rb_my shows the My tab, and the badge only becomes visible once the message
		// reply has been counted.
		tabs.check(R.id.rb_my);
		final TextView badge = (TextView) main.findViewById(R.id.message_number);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("3", badge.getText().toString()); // all 3 messages are new
		// The badge is checked right after the click, before the list loads, so opening the list
		// hides the badge at once.
		main.findViewById(R.id.message).performClick();
		assertEquals(View.INVISIBLE, badge.getVisibility());
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity messages = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.listview);
		waitRows(list, 3);
		// The expected time is formatted in the default time zone from the message's epoch
		// milliseconds, so the row text matches on any machine.
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1720900000000L));
		assertEquals("暑期课程上新|" + when + "|书法、绘画、阅读课程已上架。|", row(list, 0));

		// back on the My tab: nothing newer than what was read
		tabs.check(R.id.rb_home);
		tabs.check(R.id.rb_my);
		// Nothing on screen changes when there are no new messages, so the test waits a fixed 1.5
		// s and then checks that the badge stayed hidden.
		final long until = System.currentTimeMillis() + 1500; // the replies come meanwhile
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void messageWhoseTimeIsNoNumberIsListed() {
		server();
		login();
		// Replaces the third message's time with a string that is not a number, before
		// MainActivity is built, so the badge and the list both read the changed data.
		StubServer.start().data().getAsJsonArray("messages").get(2).getAsJsonObject().addProperty("time", "2024-07-14 10:00");
		// the My tab's badge counts the other two
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.rg_group)).check(R.id.rb_my);
		final TextView badge = (TextView) main.findViewById(R.id.message_number);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Only the two messages with numeric times are counted as new.
		assertEquals("2", badge.getText().toString());
		// Built without an intent, since the list does not depend on extras from MainActivity.
		Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listview);
		waitRows(list, 3);
		// The first row is the message whose time was replaced, and its row text holds no time
		// field.
		assertEquals("暑期课程上新|书法、绘画、阅读课程已上架。|", row(list, 0));
	}

	@Test
	public void marqueeNoticeShowsItsMessage() {
		server();
		// The int extra MarqueeId selects which notice the screen loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarqueeActivity.class).putExtra("MarqueeId", 2);
		Activity a = Robolectric.buildActivity(MarqueeActivity.class, intent).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.title);
		// The title is empty until the server reply arrives, so a non-empty title marks that
		// loading is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("七月读书会开始报名", title.getText().toString());
		// The body is checked through loadDataWithBaseURL, since it is loaded as data and not from
		// a URL.
		assertEquals("名额有限，欢迎报名。", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
	}
}
