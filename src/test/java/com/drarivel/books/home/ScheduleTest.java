/*
 * Robolectric tests for the logged-in member's schedule. They check the home marquee that shows
 * the first schedule row, and the rb_push tab list with the details screen each row opens. Through
 * schedule(), each test shows the tab and waits for the demo member's two rows. The second test
 * signs up for two more activities on the server and shows the tab again to reload it. It then
 * logs in as a member with no schedule and checks that the old rows are cleared.
 */
package com.drarivel.books.home;

import static com.drarivel.books.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarivel.books.R;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.ui.activity.HDDetailsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My schedule (J11): the home marquee and the rb_push tab. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/** Shows the rb_push tab and waits for the demo member's two schedule rows. */
	static ListView schedule(MainActivity main) {
		((RadioGroup) main.findViewById(R.id.rg_group)).check(R.id.rb_push);
		// The wait is for exactly two row views, so the helper only returns once the demo member's
		// rows are laid out.
		final ListView list = (ListView) main.findViewById(R.id.listview_look);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		return list;
	}

	@Test
	public void marqueeAndScheduleTabOpenTheirDetails() {
		server();
		login();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView marquee = (TextView) main.findViewById(R.id.focused_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return marquee.getVisibility() == View.VISIBLE;
			}
		});
		// The marquee is hidden until the schedule loads, and then it shows the text of the first
		// row.
		assertEquals("楷书结构练习", marquee.getText().toString()); // the first row: course C002
		marquee.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C002", next.getStringExtra("course.detals"));
		// already is true because the member is signed up for this course.
		assertTrue(next.getBooleanExtra("already", false));

		ListView list = schedule(main);
		// texts joins the text views in a row with '|', giving date, time, title and text.
		assertEquals("2025-07-06|10:00|楷书提高班|楷书结构练习|", texts(list.getChildAt(0)));
		assertEquals("2025-07-19|14:00|名著分享会|分享你最爱的名著|", texts(list.getChildAt(1)));
		// Only the rela_details area of the row is clicked; the second row is activity A002.
		list.getChildAt(1).findViewById(R.id.rela_details).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(HDDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("A002", next.getStringExtra("hd_details_id"));
		assertTrue(next.getBooleanExtra("already", false));
	}

	@Test
	public void reloadGroupsRowsByDayAndEmptiesForAnotherMember() {
		server();
		login();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_group);
		final ListView list = schedule(main);
		// two more activities on one day, then the tab is shown again
		get("http://127.0.0.1:8089/qj-web-rfid/mobile/member/memberHdbm?memberNo=1000001&dh=A001");
		get("http://127.0.0.1:8089/qj-web-rfid/mobile/member/memberHdbm?memberNo=1000001&dh=A005");
		// Leaving the tab and coming back makes it fetch the schedule again, including the two
		// sign-ups just made on the server.
		tabs.check(R.id.rb_home);
		tabs.check(R.id.rb_push);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count of 2 old rows plus 2 new rows is checked, since fewer row
				// views may be laid out.
				return list.getAdapter().getCount() == 4;
			}
		});
		assertEquals("2025-07-12|14:00|七月读书会|共读《边城》|", texts(list.getChildAt(1)));
		// A001 and A005 fall on the same day, so only the first of them shows the date, and the
		// second row starts with its time.
		assertEquals("19:00|作家见面会|作家签售|", texts(list.getChildAt(2)));
		// another member with nothing planned: the old rows go, the empty text shows
		login("13900139000", "abc123");
		// After logging in as the other member, switching tabs reloads the schedule for that
		// member.
		tabs.check(R.id.rb_home);
		tabs.check(R.id.rb_push);
		final View empty = main.findViewById(R.id.text_empty_look);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// The adapter is emptied, not just hidden behind the empty text.
		assertEquals(0, list.getAdapter().getCount());
	}
}
